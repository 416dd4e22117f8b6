package com.veltenia

import android.app.AlertDialog
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.LiftButoonActivity
import com.veltenia.Model.DeviceListModel
import com.veltenia.Service.MqttIntentService
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import com.veltenia.network.MqttClient
import com.veltenia.network.WifiUtils
import com.veltenia.stubs.LiftModuleStub
import com.veltenia.stubs.TestBroker
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** A REST stand-in whose devices point at a fresh MQTT broker on 127.0.0.1; MqttClient's clients reset. */
abstract class BrokerTest : AppTest() {
    /**
     * mqttPort reads broker.port in AppTest's set-up, which JUnit 4 runs before this class's
     * startBroker.
     */
    val broker = TestBroker()
    val modules = ArrayList<LiftModuleStub>()
    override fun mqttPort() = broker.port

    @Before
    fun startBroker() {
        broker.start()
        // Each test starts with a fresh list, so clients left over from an earlier test are
        // neither counted nor reused.
        MqttClient.clients = ArrayList()
    }

    @After
    fun stopBroker() {
        // Pending main-thread work runs before the clients stop, and the broker stops last, after
        // everything that talks to it.
        shadowOf(Looper.getMainLooper()).idle()
        MqttClient.stopMqtt()
        modules.forEach { it.stop() }
        broker.stop()
    }

    /**
     * Counts every "Subscribed" log line under MQTT for the whole test, so the count only grows:
     * two lifts give 2, and a second round of clients gives 4.
     */
    fun subscribed() = ShadowLog.getLogsForTag("MQTT").count { it.msg.startsWith("Subscribed") }

    /**
     * The module's first argument, "LFT" plus code, matches the module ids that dashboard
     * registers on the server; each module is recorded so stopBroker can stop it.
     */
    fun module(code: String) = LiftModuleStub("LFT$code", code).also { modules.add(it) }

    /** Lays the list out and taps a row at its centre. */
    fun tap(list: RecyclerView, row: Int) {
        layOut(list)
        val child = list.getChildAt(row)
        // Centre of the row, e.g. a child spanning left 0 to right 540 and top 0 to bottom 400
        // gives (270, 200).
        val x = (child.left + child.right) / 2f
        val y = (child.top + child.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // UP follows DOWN 50 ms later at the same point, so the list reads the pair as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun layOut(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }
}

/** Dashboard load, a floor press over MQTT and over Wi-Fi, data transfer mode. */
class LiftPressTest : BrokerTest() {

    /**
     * Registers each code as module LFT<code> owned by the user, then signs in; the first-load
     * flag is left unset, so the dashboard runs its download.
     */
    private fun dashboard(vararg codes: String): DashboardActivity {
        server.addUser("9876543210", "Secret@123", "Asha", "Rao", "asha@example.com")
        codes.forEach { server.addModule("LFT$it", it, "Lift $it", 4, ownerPhone = "9876543210") }
        signIn("9876543210", "Secret@123")
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    private fun lifts(d: DashboardActivity): List<String> {
        val grid = d.findViewById<RecyclerView>(R.id.rvlifts).also { layOut(it) }
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvLiftName).text.toString() }
    }

    /**
     * True once the app logged the module's answer under reverse_data; the expected string must
     * match whole.
     */
    private fun answered(msg: String) = ShadowLog.getLogsForTag("reverse_data").any { it.msg == msg }

    private fun openLift(intent: android.content.Intent): RecyclerView {
        val screen = Robolectric.buildActivity(LiftButoonActivity::class.java, intent).setup().get()
        return screen.findViewById(R.id.rvLiftButton)
    }

    @Test
    fun dashboardLoadsLiftsAndPullToRefreshLoadsAgain() {
        Preferences.setString(Preferences.KEY_DATA_TRANSFER_MODE, "1") // no MQTT here: that is the next test's
        val d = dashboard("SEC1", "SEC2")
        val header = d.findViewById<NavigationView>(R.id.navDrawer).getHeaderView(0)
        assertEquals("A", header.findViewById<TextView>(R.id.tvUserChar).text.toString())
        assertEquals("Asha Rao", header.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals("asha@example.com", header.findViewById<TextView>(R.id.tvEmailId).text.toString())

        // The download runs in a started service, which Robolectric does not run itself, so it
        // runs here before the wait for the completion alert.
        runStartedServices()
        waitFor("download alert") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text?.toString() == "Download 100% completed."
        }
        assertTrue(Preferences.getBool(Preferences.KEY_FIRST_LOAD_API, false))
        assertEquals(listOf("Lift SEC1", "Lift SEC2"), lifts(d))
        // The fourth addModule argument matches the rows counted here: two lifts at 4 give 8, and
        // one more at 2 gives 10 below.
        assertEquals(8, DbOperation(app).getDataList("Lift_buttons_table")!!.count)

        server.addModule("LFTSEC3", "SEC3", "Lift SEC3", 2, ownerPhone = "9876543210")
        val swipe = d.findViewById<SwipeRefreshLayout>(R.id.laySwipeRefresh)
        // Sets the spinner on as a swipe would, then calls onRefresh; the wait ends once the app
        // turns the spinner off.
        swipe.isRefreshing = true
        d.onRefresh()
        runStartedServices()
        waitFor("spinner stopped") { !swipe.isRefreshing }
        assertEquals(listOf("Lift SEC1", "Lift SEC2", "Lift SEC3"), lifts(d))
        assertEquals(10, DbOperation(app).getDataList("Lift_buttons_table")!!.count)
    }

    @Test
    fun floorPressGoesOverMqttAndTheAnswerComesBack() {
        // The module connects to the broker before the dashboard loads, so it is already listening
        // when the press is sent.
        val lift = module("SEC2").connectMqtt("127.0.0.1", broker.port)
        val d = dashboard("SEC1", "SEC2")
        runStartedServices()
        waitFor("lifts listed and subscribed") {
            lifts(d).size == 2 && subscribed() == 2
        }
        // Tapping the second lift opens its screen with that lift's DeviceListModel in the
        // devicemodel extra.
        tap(d.findViewById(R.id.rvlifts), 1)
        val opened = shadowOf(d).nextStartedActivity
        assertEquals("SEC2", (opened.getSerializableExtra("devicemodel") as DeviceListModel).secure_code)

        val floors = openLift(opened)
        tap(floors, 0) // newest button first: "Floor 3"
        waitFor("module's answer") { answered("SEC2LIFTR013OKLFTSEC2Q") }
        assertEquals(listOf("3"), lift.presses)
        layOut(floors)
        // After the answer, the pressed row's background is the orange drawable and the other row
        // stays blue.
        val background = { row: Int -> shadowOf(floors.getChildAt(row).findViewById<View>(R.id.ly_button).background).createdFromResId }
        assertEquals(R.drawable.bg_roundbutton_orange, background(0))
        assertEquals(R.drawable.bg_roundbutton_blue, background(1))
    }

    @Test
    fun wifiModePressGoesOverTheLocalSocket() {
        Preferences.setString(Preferences.KEY_DATA_TRANSFER_MODE, "1")
        // Wi-Fi is switched on and WifiUtils is pointed at the module's local socket before the
        // dashboard is built.
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        val lift = module("SEC1").startWifi()
        WifiUtils.server_ip = "127.0.0.1"
        WifiUtils.server_port = lift.wifiPort.toString()
        val d = dashboard("SEC1")
        runStartedServices()
        // With a single lift the list opens it itself.
        waitFor("lift opened") { shadowOf(d).peekNextStartedActivity() != null }

        tap(openLift(shadowOf(d).nextStartedActivity), 0)
        waitFor("module's answer") { answered("SEC1LIFTR013OKLFTSEC1Q") }
        assertEquals(listOf("3"), lift.presses)
        // An empty client list shows the press in this mode never went through MQTT.
        assertTrue(MqttClient.clients.isEmpty())
    }

    @Test
    fun dataTransferModeFromTheDrawer() {
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        val d = dashboard("SEC1", "SEC2")
        // Opens the mode chooser, checks its two labels, picks item and confirms; item 0 stores
        // "1" and item 1 stores "2".
        fun choose(item: Int) {
            d.findViewById<NavigationView>(R.id.navDrawer).menu.performIdentifierAction(R.id.item_data_transfer_mode, 0)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Wi-Fi Internet", (0..1).joinToString(" ") { dialog.listView.adapter.getItem(it).toString() })
            shadowOf(dialog).clickOnItem(item)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        choose(0)
        assertEquals("1", Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE))
        runStartedServices() // the dashboard's download: no MQTT in Wi-Fi mode
        waitFor("lifts listed") { lifts(d).size == 2 }
        assertTrue(MqttClient.clients.isEmpty())

        choose(1)
        assertEquals("2", Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE))
        // Switching to Internet mode starts MqttIntentService, which runStartedServices then runs.
        assertEquals(MqttIntentService::class.java.name, shadowOf(app).peekNextStartedService().component!!.className)
        runStartedServices()
        waitFor("a client per lift connected and subscribed") {
            MqttClient.clients.size == 2 && MqttClient.clients.all { it.isConnected } && subscribed() == 2
        }

        // Internet mode again: the new clients take over, and a module's answer is handled once.
        choose(1)
        runStartedServices()
        waitFor("new clients subscribed") { subscribed() == 4 && MqttClient.clients.all { it.isConnected } }
        // A separate paho client plays the module, publishing the answer on topic SEC1SB and then
        // closing.
        org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:${broker.port}", "module", MemoryPersistence()).apply {
            connect(); publish("SEC1SB", MqttMessage("SEC1LIFTR013OKLFTSEC1Q".toByteArray())); disconnect(); close()
        }
        val handled = { ShadowLog.getLogsForTag("MQTT").count { it.msg.startsWith("Incoming message") } }
        waitFor("answer handled") { handled() > 0 }
        // The wait returns at the first handled message, and the count of 1 then shows the answer
        // was handled once even though two rounds of clients subscribed.
        assertEquals(1, handled())
    }
}
