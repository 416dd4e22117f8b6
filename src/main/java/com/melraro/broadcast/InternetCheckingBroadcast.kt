/*
 * On each broadcast it waits two seconds on the main looper, then checks connectivity through
 * Utils.isNetworkAvailable. When offline, it clears the shared isFirst flag and shows an
 * indefinite, transparent Snackbar that wraps an inflated offline layout. When online after such
 * an offline pass, it shows a toast and a long Snackbar instead. The context must be an Activity,
 * because it is cast to one to reach the window's root view.
 */
package com.melraro.broadcast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.veltenia.R
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils

class InternetCheckingBroadcast: BroadcastReceiver() {

    lateinit var mWindowManager: WindowManager
    lateinit var mFloatingView: CoordinatorLayout
    lateinit var tvCheckInternet: TextView

    companion object {
        /**
         * Shared by every receiver instance. It starts true, so an online broadcast before any
         * offline one shows nothing, and this receiver never sets it back to true.
         */
        var isFirst = true
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The check and all view work run 2000 ms after delivery, on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed({

            if (Utils.isNetworkAvailable(context!!) && !isFirst) {
                ToastHelper.displayInfo(context.getString(R.string.back_to_online))

                val root = context as Activity
                val rootView = root.window.decorView.rootView
                val sb = Snackbar.make(rootView, context.getString(R.string.back_to_online), Snackbar.LENGTH_LONG)
                sb.show()
            }
            else if (!Utils.isNetworkAvailable(context)) {
                isFirst = false
                // Inflated with a null parent, so this view is created without layout params from
                // a parent and is then added into the Snackbar.
                mFloatingView = LayoutInflater.from(context).inflate(R.layout.dialog_network_checking, null) as CoordinatorLayout

                val root = context as Activity
                val rootView = root.window.decorView.rootView
                // Indefinite transparent snackbar hosting the offline view
                val sb = Snackbar.make(rootView, "", Snackbar.LENGTH_INDEFINITE)
                sb.view.setBackgroundColor(Color.TRANSPARENT)

                val snackbarLayout = sb.view as Snackbar.SnackbarLayout

                // Zeroing the padding lets the inflated view fill the Snackbar's area.
                snackbarLayout.setPadding(0, 0, 0, 0)

                snackbarLayout.addView(mFloatingView)
                sb.show()
            }

        }, 2000)
    }
}
