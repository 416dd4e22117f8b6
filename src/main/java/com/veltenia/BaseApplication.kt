/*
 * An application class that registers itself in the companion on construction and tracks, through
 * the process lifecycle, whether the app is in the foreground. It also sets night mode from the
 * stored theme and listens for connectivity changes. Two seconds after each change it shows a
 * bottom overlay banner: red for offline, or green for back online, which hides 2 s later. Without
 * overlay permission it shows a toast only for offline. The overlay views are created on the first
 * message and reused; foreground and background events show or hide them. `onDestroy` removes the
 * overlay and the receiver. `ON_BACKGROUND` is shared with `BaseActivity`.
 */
package com.veltenia

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.veltenia.Tools.Debug
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ThemeUtils
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils

class BaseApplication : MultiDexApplication(), LifecycleObserver {
    /**
     * Kept so that `onDestroy` can unregister the same receiver.
     */
    var receiver: BroadcastReceiver? = null
    /**
     * These three are created together on the first overlay message; the code treats an
     * initialized `mWindowManager` as the sign that the overlay exists.
     */
    lateinit var mFloatingView: View
    lateinit var mWindowManager: WindowManager
    lateinit var tvCheckInternet: TextView

    init {
        // Runs at construction, so `appContext` and `getApp` have an instance even before
        // `onCreate`.
        mInstance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Observing the process lifecycle delivers one `ON_START` and one `ON_STOP` for the whole
        // app rather than for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // The default theme (also when none is stored) selects light mode, any other value night
        // mode; set here so every activity starts in it.
        if (Preferences.getInt(Preferences.KEY_CHANGE_THEME, ThemeUtils.THEME_DEFAULT) == ThemeUtils.THEME_DEFAULT)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        checkConnection()
    }

    private fun checkConnection() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == CONNECTIVITY_ACTION) {
                    // The 2000 ms delay means the network state is read when the check runs, not
                    // when the broadcast arrived; each broadcast posts its own check.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            if (!Utils.isNetworkAvailable(context)) {
                                showInternetDialog(context, getString(R.string.err_no_internet))
                            } else {
                                if (Utils.isNetworkAvailable(context))
                                    showInternetDialog(context, getString(R.string.back_to_online))
                            }
                        }, 2000
                    )

                }
            }
        }
        // This registration on the application lasts until `onDestroy` unregisters it.
        val filter = IntentFilter()
        filter.addAction(CONNECTIVITY_ACTION)
        registerReceiver(receiver, filter)
    }

    private fun showInternetDialog(context: Context, message: String) {
        // The overlay needs API 23+ and the draw-over-apps permission; without these the toast
        // branch below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            // `mWindowManager` is assigned just before `addView`, so the banner view is added only
            // once and reused afterwards.
            if (!::mWindowManager.isInitialized) {
                mFloatingView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_network_checking, null
                )
                // API 26+ requires `TYPE_APPLICATION_OVERLAY` for overlays; older versions use
                // `TYPE_PHONE`.
                val layoutFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_PHONE
                }

                // Full width with content height at the bottom; `FLAG_NOT_FOCUSABLE` keeps the
                // banner from taking key focus from the app.
                val params = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )
                params.gravity = Gravity.BOTTOM
                mWindowManager = context.getSystemService(WINDOW_SERVICE) as WindowManager
                mWindowManager.addView(mFloatingView, params)
                tvCheckInternet = mFloatingView.findViewById(R.id.tvCheckInternet)
                // It starts hidden; the message below decides whether it appears.
                tvCheckInternet.visibility = View.GONE
            }

            if (::tvCheckInternet.isInitialized) {
                if (::mFloatingView.isInitialized) {
                    if (::mWindowManager.isInitialized) {
                        tvCheckInternet.text = message
                        // The message is matched against string resources. Offline turns the
                        // banner red and shows it only in the foreground. Back online turns it
                        // green without changing its visibility, so a banner hidden in the
                        // background stays hidden.
                        if (message == context.getString(R.string.err_no_internet)) {
                            if (!ON_BACKGROUND) {
                                tvCheckInternet.visibility = View.VISIBLE
                            } else {
                                tvCheckInternet.visibility = View.GONE
                            }
                            tvCheckInternet.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red
                                )
                            )

                        } else if (message == context.getString(R.string.back_to_online)) {
                            tvCheckInternet.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.Green
                                )
                            )
                            // The online banner hides itself 2000 ms later, unless it says offline
                            // again by then.
                            Handler(Looper.getMainLooper()).postDelayed(
                                { if (tvCheckInternet.text.toString() == message) tvCheckInternet.visibility = View.GONE }, 2000
                            )
                        }
                    }
                }
            }
        } else {
            // Without an overlay, only the offline message is shown, as a toast; coming back
            // online shows nothing.
            if (message == context.getString(R.string.err_no_internet)) {
                ToastHelper.displayInfo(message)
            }
        }
    }

    fun removeView() {
        // The view is removed only if it was added; otherwise `mFloatingView` would be
        // uninitialized.
        if (::mWindowManager.isInitialized) {
            mWindowManager.removeView(mFloatingView)
        }
    }

    /**
     * Called on foreground and background events. For example, going offline in the background
     * sets red text but keeps the banner hidden; the next `ON_START` shows it, while a back-online
     * text is hidden instead.
     */
    private fun setVisibility(isCheck: Boolean) {
        if (::mWindowManager.isInitialized) {
            if (isCheck) {
                if (tvCheckInternet.text.toString() == getString(R.string.err_no_internet))
                    tvCheckInternet.visibility = View.VISIBLE
                else if (tvCheckInternet.text.toString() == getString(R.string.back_to_online))
                    tvCheckInternet.visibility = View.GONE
            } else tvCheckInternet.visibility = View.GONE
        }
    }

    // App in foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Debug.trace("OnForeground")
        // `showInternetDialog` and `BaseActivity.onDestroy` both read this flag.
        ON_BACKGROUND = false
        setVisibility(true)
    }

    // App in background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        Debug.trace("OnBackground")
        ON_BACKGROUND = true
        setVisibility(false)
    }

    companion object {
        private var mInstance: BaseApplication? = null
        var ON_BACKGROUND = false

        fun getApp(): BaseApplication {
            // Normally `init` has already set `mInstance` when the system created the application,
            // so this branch returns that instance.
            return if (mInstance != null) {
                mInstance!!
            } else {
                mInstance = BaseApplication()
                mInstance!!.onCreate()
                mInstance!!
            }
        }

        val appContext: Context get() {
            // The `!!` throws if no instance has been constructed yet.
            return mInstance!!
        }

        val appActivity: Activity get() {
            return Activity()
        }

    }

    /**
     * This is an ordinary method, not an Application callback; `BaseActivity.onDestroy` calls it
     * when the app is in the background.
     */
    fun onDestroy() {
        removeView()
        unregisterReceiver(receiver)
    }
}
