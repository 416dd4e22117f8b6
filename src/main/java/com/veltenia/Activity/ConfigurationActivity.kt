/*
 * Walks the user through sending the home network's name and password to the module, then waits
 * for the reply. onCreate asks for fine location and fills the spinner from the scan results, and
 * the refresh icon and a scan-results receiver keep that list current. Next validates the two
 * fields, hands a JSON message to SocketClient and starts a 30-second countdown. The reply comes
 * in as the local broadcast "config_module_via_wifi", whose receiver stops the countdown and opens
 * ReconnectRouterActivity with the barcode, the SSID and isDeviceAdd. Both receivers are built in
 * onCreate and are registered only between onResume and onPause.
 */
package com.veltenia.Activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veltenia.R
import com.veltenia.Tools.Debug
import com.veltenia.Tools.ToastHelper
import com.veltenia.databinding.ActivityConfigurationBinding
import com.veltenia.network.SocketClient
import com.veltenia.network.WifiUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Step 2 of the Wi-Fi set-up: the home Wi-Fi and its password are sent to the module over its own
 * access point. The module answers with its barcode, which leads on to ReconnectRouterActivity.
 */
class ConfigurationActivity : BaseActivity() {
    private lateinit var binding: ActivityConfigurationBinding
    private lateinit var wifiManager: WifiManager
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var scanReceiver: BroadcastReceiver
    /**
     * Null until the first send; sendToModule cancels the previous countdown before starting a new
     * one, so only one runs at a time.
     */
    private var timer: CountDownTimer? = null
    /**
     * Read from the launching intent, false by default, and passed on unchanged to
     * ReconnectRouterActivity.
     */
    private var isDeviceAdd = false
    /**
     * SSID of the latest send, kept so the reply receiver can forward it; it stays empty until
     * Next passes validation.
     */
    private var ssid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigurationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = "Configure Device"
        isDeviceAdd = intent.getBooleanExtra("isDeviceAdd", false)
        setupStep()
        // Scan results are only handed out with location on and granted.
        gpsAlertDialog()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
        // showWifiList reads this lateinit field, so it has to be assigned before the call below.
        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        showWifiList()
        // Must run in onCreate, because onResume registers both lateinit receivers and would throw
        // if they were unset.
        broadcastListener()
    }

    /**
     * Marks step 1 as done with the check text, step 2 as the current filled step and step 3 as
     * still to come.
     */
    private fun setupStep() {
        binding.layStep.tvStep1.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        binding.layStep.tvStep1.text = getString(R.string.str_check)
        binding.layStep.tvStep1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        binding.layStep.tvStep2.background = ContextCompat.getDrawable(this, R.drawable.bg_blue_round)
        binding.layStep.tvStep2.setTextColor(ContextCompat.getColor(this, R.color.White))
        binding.layStep.tvStep3.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        binding.layStep.tvStep3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Shows the current network and fills the spinner with the scanned SSIDs, keeping the chosen
     * one selected when it is still in the list.
     */
    private fun showWifiList() {
        // Strips the quotes that wrap the SSID; with no connection info the label is blank.
        binding.tvCurrSSID.text = wifiManager.connectionInfo?.ssid?.replace("\"", "") ?: ""
        // Read before the adapter is replaced, because a new adapter resets the selection.
        val selected = binding.spinSSID.selectedItem as? String
        // Drops null and empty SSIDs and merges repeats, so scans named Home, Home and an empty
        // name give the single entry Home.
        val list = (wifiManager.scanResults ?: emptyList()).mapNotNull { it.SSID }.filter { it.isNotEmpty() }.distinct()
        binding.spinSSID.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list)
        // With nothing selected the empty string is searched for, which the filtered list never
        // holds, so index is -1 and the spinner keeps its first item.
        val index = list.indexOf(selected ?: "")
        if (index >= 0) binding.spinSSID.setSelection(index)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Refreshes whatever the result and without checking the request code, so a grant shows
        // the networks without another tap.
        showWifiList()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivRefreshWifi -> {
                // The scan runs asynchronously: the list shown at once holds the previous results,
                // and scanReceiver refreshes it when the new ones arrive.
                wifiManager.startScan()
                showWifiList()
            }
            R.id.btnNext -> isValidate()
        }
    }

    private fun isValidate() {
        // Clears an error left from an earlier attempt before the checks run again.
        binding.layPassword.isErrorEnabled = false
        // selectedItem is null when the spinner is empty, which leads to the Wi-Fi toast.
        val homeSsid = binding.spinSSID.selectedItem?.toString() ?: ""
        val pass = binding.edtPassword.text.toString()
        if (homeSsid.isEmpty()) {
            ToastHelper.displayInfo("Please select your Wi-Fi")
        } else if (pass.isEmpty()) {
            binding.layPassword.error = "Password is required!"
        } else {
            sendToModule(homeSsid, pass)
        }
    }

    private fun sendToModule(homeSsid: String, pass: String) {
        // Recorded before the send so the reply receiver forwards the network that was actually
        // sent.
        ssid = homeSsid
        // For example, Home and abc give {"ssid":"Home","password":"abc"}, which is sent as JSON=
        // plus that text plus a trailing Q and then passed through encodeToServerString.
        val json = JSONObject().put("ssid", homeSsid).put("password", pass)
        SocketClient(this).execute(
            WifiUtils.encodeToServerString("JSON=" + json + "Q"),
            WifiUtils.server_ip, WifiUtils.server_port
        )
        binding.tvCurrStatus.text = "Sending..."
        // Cancelling first stops repeated taps from running two countdowns that would each report
        // a timeout.
        timer?.cancel()
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds, truncated, so 29500 ms reads 29 s.
                binding.tvReadTimer.text = "${millisUntilFinished / 1000} s"
            }

            // Only reports the timeout; nothing is resent, and the user can tap Next again.
            override fun onFinish() {
                binding.tvReadTimer.text = ""
                binding.tvCurrStatus.text = "No response from module"
                ToastHelper.displayInfo("No response from module")
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadcastReceiver, IntentFilter("config_module_via_wifi"))
        // Scan results are a system broadcast, so this receiver uses the activity's
        // registerReceiver rather than LocalBroadcastManager.
        registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    override fun onPause() {
        super.onPause()
        // Matches the registration in onResume, so replies that arrive while the screen is paused
        // are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        unregisterReceiver(scanReceiver)
    }

    override fun onDestroy() {
        // Stops the countdown so that onFinish cannot write to the views of a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    private fun broadcastListener() {
        scanReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                showWifiList()
            }
        }
        // The module answers {"barcode":"..."}Q; other module messages are not JSON and are skipped.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast without a msg extra is ignored.
                val msg = intent?.getStringExtra("msg") ?: return
                val barcode = try {
                    // Only the text before the first Q is parsed, so {"barcode":"AB12"}Q yields
                    // AB12; a reply with no barcode key gives an empty string and no navigation.
                    JSONObject(msg.substringBefore("Q")).optString("barcode")
                } catch (e: JSONException) {
                    Debug.trace("config_module_via_wifi", msg)
                    ""
                }
                if (barcode.isNotEmpty()) {
                    timer?.cancel()
                    binding.tvCurrStatus.text = "Configured"
                    startActivity(
                        Intent(this@ConfigurationActivity, ReconnectRouterActivity::class.java)
                            .putExtra("barcode", barcode)
                            .putExtra("isDeviceAdd", isDeviceAdd)
                            .putExtra("ssid", ssid)
                    )
                    // Removes this step from the back stack, so going back from
                    // ReconnectRouterActivity returns to the step before it.
                    finish()
                }
            }
        }
    }
}
