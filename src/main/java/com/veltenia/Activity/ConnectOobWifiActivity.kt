/*
 * Shows the first set-up step and, when Next is tapped, opens the configuration screen with the
 * isDeviceAdd flag. This activity stays open, so going back from ConfigurationActivity returns
 * here.
 */
package com.veltenia.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.veltenia.R
import com.veltenia.databinding.ActivityConnectOobWifiBinding

/**
 * Step 1 of the Wi-Fi set-up: the user joins the module's own access point, then goes on to
 * ConfigurationActivity.
 */
class ConnectOobWifiActivity : BaseActivity() {
    private lateinit var binding: ActivityConnectOobWifiBinding
    /**
     * Read from the launching intent, false by default, and passed on unchanged to
     * ConfigurationActivity.
     */
    private var isDeviceAdd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectOobWifiBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = "Connect to Device Wi-Fi"
        isDeviceAdd = intent.getBooleanExtra("isDeviceAdd", false)
        setupStep()
    }

    private fun setupStep() {
        // Step 1 is the current one; steps 2 and 3 are still to come.
        binding.layStep.tvStep1.background = ContextCompat.getDrawable(this, R.drawable.bg_blue_round)
        binding.layStep.tvStep1.setTextColor(ContextCompat.getColor(this, R.color.White))
        binding.layStep.tvStep2.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        binding.layStep.tvStep2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        binding.layStep.tvStep3.background = ContextCompat.getDrawable(this, R.drawable.bg_border_blue_round)
        binding.layStep.tvStep3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Nothing here checks that the phone has joined the module's access point; Next always opens
     * the next step.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btnNext -> {
                startActivity(
                    Intent(this, ConfigurationActivity::class.java).putExtra("isDeviceAdd", isDeviceAdd)
                )
            }
        }
    }
}
