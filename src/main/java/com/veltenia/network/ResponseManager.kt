package com.veltenia.network

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltenia.BaseApplication
import com.veltenia.Tools.Debug

/**
 * Hands a message from a lift module (MQTT or local socket) to the screens: "reverse_data" for the
 * dashboard and "config_module_via_wifi" for the Wi-Fi set-up screens, both with the text under
 * "msg".
 */
object ResponseManager {

    fun responseHandle(data: String) {
        Debug.trace("ResponseManager", data)
        val manager = LocalBroadcastManager.getInstance(BaseApplication.appContext)
        manager.sendBroadcast(Intent("reverse_data").putExtra("msg", data))
        manager.sendBroadcast(Intent("config_module_via_wifi").putExtra("msg", data))
    }
}
