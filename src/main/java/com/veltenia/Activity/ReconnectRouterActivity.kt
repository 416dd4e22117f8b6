/*
 * Shows the last step of reconnecting a device to the home Wi-Fi, then confirms the device by
 * barcode before sending the user to the dashboard. The barcode, the SSID and an add flag come
 * from the launching intent. The Next button either opens the verify dialog at once or first posts
 * the barcode to the device_scan API and opens the dialog when that call succeeds. While the
 * dialog's progress runs on a background thread, a local broadcast that mentions the barcode sets
 * isSuccess, and the check_barcode response configures MqttClient. Reaching 100% with isSuccess
 * set opens the dashboard.
 */
package com.veltenia.Activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veltenia.R
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import com.veltenia.databinding.ActivityReconnectRouterBinding
import com.veltenia.network.MqttClient
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import kotlinx.android.synthetic.main.activity_reconnect_router.*
import kotlinx.android.synthetic.main.dialog_verify_device.*

import org.json.JSONObject

class ReconnectRouterActivity : BaseActivity(), ApiRequestListener {
    private lateinit var binding: ActivityReconnectRouterBinding
    /**
     * Set by the broadcast receiver when a message mentions the barcode; the progress loop reads
     * it to speed up and to choose between the dashboard and the failure toast.
     */
    private var isSuccess = false
    private var barcode = ""
    /**
     * Sent as the room id with device_scan; nothing in this class assigns it, so it stays 0.
     */
    private var roomid = 0
    /**
     * Comes from the launching intent; true skips the device_scan call and goes straight to
     * verification.
     */
    private var isDeviceAdd = false
    private lateinit var dialog: Dialog
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var db: DbOperation
    /**
     * Upper bound for the progress counter; the loop raises it by 25 at each stage boundary, and
     * the dialog marks stages done by comparing against it.
     */
    private var maxProgress = 25
    private var SSID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReconnectRouterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        tvTitle.text = "Reconnect to Router"
        setupStepComplete()
        barcode = intent.getStringExtra("barcode").toString()
        isDeviceAdd = intent.getBooleanExtra("isDeviceAdd", false)
        SSID = intent.getStringExtra("ssid").toString()

        textView1.text = getString(R.string.connect_home_wifi, SSID)
        textView2.text = getString(R.string.connect_home_wifi_16, SSID)

        // Must run here, before onResume, because onResume registers the lateinit receiver that
        // this creates.
        broadcastListener()
    }

    /**
     * Marks steps 1 and 2 as done with a check on a bordered background, and fills step 3 as the
     * current step.
     */
    private fun setupStepComplete() {
        tvStep1.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        tvStep1.text = getString(R.string.str_check)
        tvStep1.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        tvStep2.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        tvStep2.text = getString(R.string.str_check)
        tvStep2.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        tvStep3.background = ContextCompat.getDrawable(this, R.drawable.bg_blue_round)
        tvStep3.setTextColor(ContextCompat.getColor(this, R.color.White))
    }

    override fun onResume() {
        super.onResume()
        // Only broadcasts with this action reach the receiver, and only while the activity is
        // resumed, since onPause unregisters it.
        val intentFilter = IntentFilter("config_module_via_wifi")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    private fun broadcastListener() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val msg = intent?.getStringExtra("msg")
                // The safe call combined with == true treats a missing intent or message as no
                // match.
                if (msg?.contains(barcode) == true) {
                    println(msg)
                    isSuccess = true
                }
            }
        }
    }

    private fun showVerifyDialog() {
        // Reset so that opening the dialog a second time starts again from the first stage.
        maxProgress = 25
        dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_verify_device)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        val donutProgress = dialog.donut_progress
        val tvProgressText = dialog.tvProgressText
        // Indexes 0 to 3 of this array label the four stages.
        val strArrayVerifyList = this.resources.getStringArray(R.array.progress_text)
        tvProgressText.text = strArrayVerifyList[0]
        donutProgress.max = 100
        val color = ContextCompat.getColor(this, R.color.colorPrimary)
        var sleepTime: Long = 200
        var i = 0
        // Progress advances in stages of 25; the barcode is verified once 25% is reached
        Thread {
            // Each pass adds one percent and then sleeps. The counter hits 24, 49 and 74 before it
            // can exceed maxProgress, so each boundary raises the limit and the inner loop runs
            // straight from 0 to 100. At 200 ms a step, that takes about 20 seconds.
            while (i < 100) {
                while (i < maxProgress) {
                    when (i) {
                        24 -> maxProgress = 50
                        49 -> maxProgress = 75
                        74 -> maxProgress = 100
                    }

                    i++
                    try {
                        Thread.sleep(sleepTime)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // Views can only be touched on the main thread, so each step posts its UI
                    // update; the block reads i and maxProgress when it runs, not when it is
                    // posted.
                    Handler(Looper.getMainLooper()).post {
                        donutProgress.progress = i.toFloat()
                        donutProgress.text = "$i%"

                        // Runs as the first stage ends; without a network the check_barcode call
                        // is skipped and no MQTT setup follows.
                        if (i == 25) {
                            if (Utils.isNetworkAvailable(this@ReconnectRouterActivity))
                                verifyBarcode()
                        }

                        if (maxProgress > 25) {
                            tvProgressText.text = strArrayVerifyList[1]
                            dialog.iv1.setColorFilter(color)
                            dialog.viewLine1.setBackgroundColor(color)
                            if (maxProgress > 50) {
                                tvProgressText.text = strArrayVerifyList[2]
                                dialog.iv2.setColorFilter(color)
                                dialog.viewLine2.setBackgroundColor(color)
                                if (maxProgress > 75) {
                                    tvProgressText.text = strArrayVerifyList[3]
                                    dialog.iv3.setColorFilter(color)
                                    dialog.viewLine3.setBackgroundColor(color)
                                    if (donutProgress.progress > 95) {
                                        dialog.iv4.setColorFilter(color)
                                    }
                                }
                            }

                            // Once the broadcast has arrived, the remaining steps sleep 50 ms
                            // instead of 200, so the rest of the dialog runs about four times
                            // faster.
                            if (isSuccess) {
                                sleepTime = 50
                            }

                            // Success only ends the flow at 100%; if no broadcast has arrived by
                            // 70%, the dialog closes with a toast.
                            if (i == 100 && isSuccess) {
                                dialog.cancel()
                                redirectDashboard()
                            } else if (i == 70 && !isSuccess) {
                                ToastHelper.displayInfo("Module not config")
                                dialog.cancel()
                            }
                        }
                    }

                }
            }
        }.start()
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // With a network, a device flagged as added goes straight to verification; otherwise the
        // barcode is first registered through device_scan. Without a network, the internet dialog
        // is shown instead.
        when (v?.id) {
            R.id.btnNext -> {
                if (Utils.isNetworkAvailable(this)) {
                    if (isDeviceAdd) {
                        showVerifyDialog()
                    } else {
                        qrCodeScanApi(barcode, roomid)
                    }
                } else {
                    DialogUtils.showInternetDialog(this)
                }
            }
        }
    }

    /**
     * The response arrives in onCompleteResponse or onFailureResponse, keyed by
     * Endpoint.device_scan.
     */
    private fun qrCodeScanApi(qr_code: String, roomId: Int) {
        RestClient.execute(
            this,
            RestClient.getEndPoint().device_scan(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                qr_code, roomId
            ), this
        )
    }

    /**
     * Answered in onCompleteResponse under Endpoint.check_barcode, where the returned device data
     * configures the MQTT client.
     */
    private fun verifyBarcode() {
        RestClient.execute(
            this,
            RestClient.getEndPoint().check_barcode(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                barcode
            ), this
        )
    }

    /**
     * Replaces this activity's intent with one for the dashboard and finishes, so Back does not
     * return here.
     */
    private fun redirectDashboard() {
        intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        finish()
    }

    //Endpoint for Retrofit call
    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        if (endpoint.equals(Endpoint.device_scan)) {
            DialogUtils.cancel()
            // Status 1 means the scan was accepted and verification begins; any other status only
            // shows the server message.
            if (response.optInt("status") == 1) {
                ToastHelper.displayInfo(response.optString("message"))
                showVerifyDialog()
            } else {
                ToastHelper.displayInfo(response.optString("message"))
            }
        } else if (endpoint.equals(Endpoint.check_barcode)) {
            // The data object supplies the MQTT URL, port, credentials and secure code; these must
            // be set on MqttClient before initMqtt runs.
            val deviceModel = DeviceListModel(response.optJSONObject("data"), "", "", "")
            MqttClient.serverUrl = deviceModel.mqtt_url
            MqttClient.serverPort = deviceModel.mqtt_port
            MqttClient.username = deviceModel.mqtt_username
            MqttClient.password = deviceModel.mqtt_password
            MqttClient.initMqtt(deviceModel.secure_code)
            // A second call a second later subscribes once the client has connected, without
            // holding up the main thread meanwhile.
            Handler(Looper.getMainLooper()).postDelayed({ MqttClient.initMqtt(deviceModel.secure_code) }, 1000)
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        // Any failure dismisses the shared progress dialog first, whichever call it came from.
        DialogUtils.cancel()
        if (endpoint.equals(Endpoint.device_scan)) {
            // Matched by exact text against the hub_already_added string, and shown as an alert
            // instead of a toast.
            if (error == getString(R.string.hub_already_added)) {
                DialogUtils.showAlertDialog(this, "Add Device", getString(R.string.hub_already_added), getString(R.string.cancel))
            } else {
                ToastHelper.displayInfo(error)
            }
        } else {
            ToastHelper.displayInfo(error)
        }
    }
}
