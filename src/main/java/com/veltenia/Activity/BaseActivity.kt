/*
 * A base activity that applies the stored theme, keeps a connectivity receiver registered only
 * while the activity is resumed, handles the result of the GPS-enable prompt and routes the
 * toolbar's icon clicks. The theme is set before `super.onCreate` and again on each resume. A beep
 * sound is loaded in the background and played by `buttonPressEvent`. Subclasses call `setToolbar`
 * or `setDrawerVisible` once their layout is set, and override `onMenuClicked` for the drawer and
 * option-menu icons.
 */
package com.veltenia.Activity

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.oob_service.tools.GpsUtils
import com.veltenia.BaseApplication
import com.veltenia.R
import com.veltenia.Service.GpsTracker
import com.veltenia.Tools.Debug
import com.veltenia.Tools.ThemeUtils
import com.veltenia.Tools.ToastHelper
import com.veltenia.network.BaseString
import com.melraro.broadcast.InternetCheckingBroadcast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class BaseActivity : AppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener {
    private var onResumeCalled = false
    private var internetCheckingBroadcast: InternetCheckingBroadcast? = null
    private var mp: MediaPlayer? = null
    var isGPS = false
    private var isStartChecking = false
    private var mainLayout: ViewGroup? = null
    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before `super.onCreate`, so views inflated afterwards use it.
        ThemeUtils.onActivityCreateSetTheme(this)
        super.onCreate(savedInstanceState)

        // The player is created on an IO thread, so `mp` stays null until that finishes, and a
        // button press before then plays nothing.
        GlobalScope.launch(Dispatchers.IO) {
            mp = MediaPlayer.create(this@BaseActivity, R.raw.beep)
        }

    }

    fun gpsAlertDialog() {
        GpsUtils(this).turnGPSOn(object : GpsUtils.onGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                // The listener reports whether GPS is already on; if it is off, the answer arrives
                // later through `onActivityResult`.
                this@BaseActivity.isGPS = isGPSEnable
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying `GpsUtils.GPS_REQUEST` count here; `RESULT_OK` means GPS was
        // turned on.
        if (requestCode == GpsUtils.GPS_REQUEST) {
            isGPS = resultCode == RESULT_OK
            Debug.trace("isGPS$isGPS")
            if (isGPS) {
                GpsTracker().setCanGetLocation(true)
            } else {
                ToastHelper.displayInfo("Gps is not enabled")
            }
        }
    }

    override fun onResume() {
        ThemeUtils.onActivityCreateSetTheme(this)
        super.onResume()
        // A new receiver is made on every resume and unregistered in `onPause`, so each
        // resume/pause pair registers exactly one.
        internetCheckingBroadcast = InternetCheckingBroadcast()
        registerReceiver(internetCheckingBroadcast, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        unregisterReceiver(internetCheckingBroadcast)
        super.onPause()
    }

    fun setToolbar() {
        // Both views are looked up in the current content view, so call this after
        // `setContentView`.
        toolbar = findViewById(R.id.toolbar)
        mainLayout = findViewById(R.id.main)

    }

    fun setDrawerVisible() {
        // Both image views must exist in the layout, or setting visibility fails on a missing
        // view.
        findViewById<ImageView>(R.id.ivNavDrawer).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_Back).visibility = View.GONE
    }

    open fun buttonPressEvent(v: TextView?) {
        // The argument is not used; the same beep plays for any view.
        mp?.start()

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {}
    override fun onClick(v: View?) {
        // Shared handler for the toolbar's back, drawer and option-menu icons; subclasses handle
        // the drawer and option menu in onMenuClicked.
        when (v?.id) {
            R.id.iv_Back -> onBackPressed()
            R.id.ivNavDrawer, R.id.ivOptionMenu -> onMenuClicked(v)
        }
    }

    open fun onMenuClicked(v: View) {}
    public override fun onBackPressed() {
        super.onBackPressed()


    }

    override fun onDestroy() {
        // When the process is in the background as this activity is destroyed, the app-wide
        // overlay banner and connectivity receiver are torn down.
        if (BaseApplication.ON_BACKGROUND) {
            Debug.trace("onDestory")
            BaseApplication.getApp().onDestroy()
        }
        mp?.release()
        super.onDestroy()
    }

    fun sendData(topic: String, clientId: String, string: String) {
        BaseString.sendData(topic, clientId, string)
    }

    fun sendOfflineData(topic: String, string: String) {
        // Offline data goes through the same sender with an empty client id.
        BaseString.sendData(topic, "", string)
    }

    companion object {
        var isRegister = false
    }
}
