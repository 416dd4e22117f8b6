/*
 * Shows short toasts from the application context, keeping one shared toast so each new message
 * cancels the one still on screen instead of queuing behind it. Developer toasts appear only when
 * KEY_DEVELOPER_MODE is true.
 */
package com.veltenia.Tools

import android.widget.Toast

import com.veltenia.BaseApplication

object ToastHelper {
    private var toast: Toast? = null
    private val duration = Toast.LENGTH_SHORT

    fun displayInfo(message: String?) {
        toast?.cancel()
        toast = Toast.makeText(BaseApplication.appContext, message, duration).apply {
            this.show()
        }
    }


    fun showDeveloperToast(s: String) {
        if (Preferences.getBool(Preferences.KEY_DEVELOPER_MODE, false)) {
            toast?.cancel()
            toast = Toast.makeText(BaseApplication.appContext, s, duration).apply {
                this.show()
            }
        }
    }
}
