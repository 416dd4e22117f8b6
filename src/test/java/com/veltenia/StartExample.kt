/*
 * Runs the app from its launcher through login to the dashboard, against the test server and
 * broker, and prints what each screen shows. show() lays the window out at a phone size and prints
 * the text of every visible TextView. The run ends once every MQTT client is connected.
 */
package com.veltenia

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.LoginActivity
import com.veltenia.network.MqttClient
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start example (README): the app from its launcher in Robolectric, against the REST stand-in
 * and the in-process MQTT broker.
 * Not a test (surefire's default pattern leaves it out): mvn -q test -Dtest=StartExample
 */
class StartExample : BrokerTest() {
    @Test
    fun start() {
        server.addUser("9876543210", "Secret@123", "Asha", "Rao", "asha@example.com")
        server.addModule("LFT1001", "SEC1", "Lift A", 4, ownerPhone = "9876543210")
        server.addModule("LFT1002", "SEC2", "Lift B", 6, ownerPhone = "9876543210")
        // The launch intent comes from the manifest; the !! fails if no launcher activity is
        // declared.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        show("Launcher", login)
        login.findViewById<TextView>(R.id.edtUsername).text = "9876543210"
        login.findViewById<TextView>(R.id.edtPassword).text = "Secret@123"
        println("Typed 9876543210 / Secret@123 and pressed Login")
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitFor("dashboard") { shadowOf(login).peekNextStartedActivity() != null }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        runStartedServices()
        // A missing view counts as 0 children, because the elvis operator binds tighter than the
        // comparison.
        waitFor("device list") { dashboard.findViewById<ViewGroup>(R.id.rvlifts)?.childCount ?: 0 > 0 }
        show("Dashboard", dashboard)
        // isNotEmpty is needed because all() on an empty list is true.
        waitFor("MQTT") { MqttClient.clients.isNotEmpty() && MqttClient.clients.all { it.isConnected } }
    }

    private fun show(title: String, activity: Activity) {
        println("== $title (${activity.javaClass.simpleName}) ==")
        val root = activity.window.decorView
        // EXACTLY specs force a 1080x1920 layout, so the views get real sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        fun walk(v: View) {
            // A view that is not visible cuts off its whole subtree, so its children are never
            // printed.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) println("  ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
    }
}
