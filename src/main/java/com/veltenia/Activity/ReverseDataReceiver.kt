package com.veltenia.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.veltenia.Tools.Debug
import com.veltenia.Tools.ToastHelper

/**
 * Dashboard's receiver for module answers ("reverse_data"): logs the message and shows it as a
 * developer toast.
 */
class ReverseDataReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val msg = intent?.getStringExtra("msg") ?: return
        Debug.trace("reverse_data", msg)
        ToastHelper.showDeveloperToast(msg)
    }
}
