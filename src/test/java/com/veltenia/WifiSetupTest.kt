/*
 * Drives the three-step Wi-Fi set-up with its own broker and a LiftModuleStub that listens on a
 * socket and connects to MQTT. Step 1 (ConnectOobWifiActivity) leads to ConfigurationActivity,
 * which sends the home network to the module. Step 3 (ReconnectRouterActivity) verifies the module
 * through the dialog's stages and then opens the dashboard. MqttClient and WifiUtils keep state in
 * static fields, so the helpers clear the hello client and an @After resets the module address.
 * The second test checks that the configuration item needs a stored lift.
 */
package com.veltenia

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.github.lzyzsd.circleprogress.DonutProgress
import com.veltenia.Activity.ConfigurationActivity
import com.veltenia.Activity.ConnectOobWifiActivity
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.ReconnectRouterActivity
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.Constants
import com.veltenia.database.DbOperation
import com.veltenia.network.MqttClient
import com.veltenia.network.WifiUtils
import com.veltenia.stubs.LiftModuleStub
import com.veltenia.stubs.TestBroker
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MqttClient is an object: its hello client outlives a test unless dropped. */
fun dropHelloClient() = MqttClient::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)

fun AppTest.releaseHelloClient() {
    // Any failure is ignored, including the case where the client was never built.
    runCatching { MqttClient.client.disconnect() }
    // An exception while checking counts as disconnected, so the wait can't hang on a missing
    // client.
    waitFor("hello client disconnected") { runCatching { !MqttClient.client.isConnected }.getOrDefault(true) }
    dropHelloClient()
}

/** The three-step Wi-Fi set-up, from the drawer's "add device" and "configuration" items. */
class WifiSetupTest : DashboardDrawerTest() {
    private val broker = TestBroker()
    /**
     * Reports this broker's port to the base class through mqttPort().
     */
    override fun mqttPort() = broker.port

    @After
    fun restoreModuleAddress() {
        // The module address lives in static fields that the tests change, so it is put back to
        // the defaults after each test.
        WifiUtils.server_ip = Constants.KEY_IP_ADDRESS
        WifiUtils.server_port = "80"
    }

    @Test
    fun threeStepsSendTheHomeWifiAndVerifyTheModule() {
        broker.start()
        val module = LiftModuleStub("WF100", "SECW1").startWifi().connectMqtt("127.0.0.1", broker.port)
        // Clearing the hello client lets the set-up build a fresh one against this broker.
        dropHelloClient()
        try {
            server.addModule("WF100", "SECW1", "Lift W1", 2)
            val d = dashboard()
            drawer(d, R.id.item_add_device)
            choose(1, "Wi-Fi Configuration")
            val step1 = shadowOf(d).nextStartedActivity
            // The default is true, so false shows the extra was set explicitly.
            assertFalse(step1.getBooleanExtra("isDeviceAdd", true))
            val connect = Robolectric.buildActivity(ConnectOobWifiActivity::class.java, step1).setup().get()
            connect.findViewById<View>(R.id.btnNext).performClick()
            val step2 = shadowOf(connect).nextStartedActivity

            // Step 2: the location permission, then the home Wi-Fi from the scan results, sent to
            // the module's own socket.
            val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
            // Replaces the scan results with one ScanResult per given SSID.
            val scan = { names: List<String> -> wifi.setScanResults(names.map { ScanResult().apply { SSID = it } }) }
            // Turning the GPS provider on is what makes isGPS true.
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            WifiUtils.server_ip = "127.0.0.1"
            WifiUtils.server_port = module.wifiPort.toString()
            val config = Robolectric.buildActivity(ConfigurationActivity::class.java, step2).setup().get()
            assertTrue(config.isGPS)
            val asked = shadowOf(config).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
            shadowOf(config).nextStartedActivity // the request's own intent, off the started list
            // The permission is granted and the scan filled before the result is delivered by
            // hand, so the spinner fills with "Office".
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            scan(listOf("Office"))
            config.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            val spinner = config.findViewById<Spinner>(R.id.spinSSID)
            val listed = { (0 until spinner.count).map { spinner.getItemAtPosition(it) } }
            assertEquals(listOf("Office"), listed())
            config.findViewById<View>(R.id.ivRefreshWifi).performClick()
            scan(listOf("Office", "HomeNet"))
            // The refresh only asks for a new scan; the broadcast delivers the results, and idle
            // lets the receiver run.
            app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(listOf("Office", "HomeNet"), listed())
            // Index 1 is "HomeNet", the network sent to the module.
            spinner.setSelection(1)
            config.findViewById<TextView>(R.id.edtPassword).text = "home-pass"
            config.findViewById<View>(R.id.btnNext).performClick()
            // The next screen starts only after the module answers, so its stored SSID and
            // password can be checked afterwards.
            waitFor("module's barcode") { shadowOf(config).peekNextStartedActivity() != null }
            assertEquals("HomeNet", module.homeSsid)
            assertEquals("home-pass", module.homePassword)
            val step3 = shadowOf(config).nextStartedActivity
            assertEquals(ReconnectRouterActivity::class.java.name, step3.component!!.className)
            assertEquals("WF100", step3.getStringExtra("barcode"))
            assertEquals("HomeNet", step3.getStringExtra("ssid"))
            assertFalse(step3.getBooleanExtra("isDeviceAdd", true))

            // Step 3: devices/scan, then the verify dialog's stages up to the module's hello answer.
            val reconnect = Robolectric.buildActivity(ReconnectRouterActivity::class.java, step3).setup().get()
            reconnect.findViewById<View>(R.id.btnNext).performClick()
            waitFor("verify dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.donut_progress) != null }
            // Pressing Next registers the module to the signed-in phone.
            assertEquals(phone, server.moduleOwner("WF100"))
            val dialog = ShadowDialog.getLatestDialog()
            val stages = LinkedHashSet<String>()
            // Each poll records the stage text in first-seen order without repeats, so every stage
            // must be on screen for at least one poll within 30 seconds.
            waitFor("dashboard", 30000) {
                stages.add(dialog.findViewById<TextView>(R.id.tvProgressText).text.toString())
                shadowOf(reconnect).peekNextStartedActivity() != null
            }
            assertEquals(app.resources.getStringArray(R.array.progress_text).toList(), stages.toList())
            // At the end, progress is full, the fourth icon is tinted and the dialog is dismissed.
            assertEquals(100f, dialog.findViewById<DonutProgress>(R.id.donut_progress).progress, 0f)
            assertNotNull(dialog.findViewById<ImageView>(R.id.iv4).colorFilter)
            assertFalse(dialog.isShowing)
            assertEquals(broker.port.toString(), MqttClient.serverPort) // from devices/check
            assertEquals(DashboardActivity::class.java.name, shadowOf(reconnect).nextStartedActivity.component!!.className)
            assertTrue(reconnect.isFinishing)
            // A devices/check reply is handled without holding up the main thread.
            val check = JSONObject().put("status", 1).put("data", JSONObject().put("secure_code", "SECW1")
                .put("mqtt_url", "127.0.0.1").put("mqtt_port", broker.port).put("mqtt_password", "p"))
            val start = System.currentTimeMillis()
            // Calls the handler directly and requires it to return in under 500 ms.
            reconnect.onCompleteResponse("devices/check", check)
            assertTrue(System.currentTimeMillis() - start < 500)
        } finally {
            // Runs even when an assertion fails, so later tests get no leftover hello client,
            // module or broker.
            releaseHelloClient()
            module.stop()
            broker.stop()
        }
    }

    @Test
    fun configurationItemNeedsALift() {
        val d = dashboard()
        drawer(d, R.id.item_config)
        // With no lift stored, the item shows "no record found" and starts nothing.
        assertEquals(d.getString(R.string.no_record_found), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(d).nextStartedActivity)

        DbOperation(app).insert("device_table", DeviceListModel(id = 7, name = "Lift A", secure_code = "SEC1").contentValues)
        drawer(d, R.id.item_config)
        val next = shadowOf(d).nextStartedActivity
        assertEquals(ConnectOobWifiActivity::class.java.name, next.component!!.className)
        // Here the default is false, so true shows the flag was set for this path.
        assertTrue(next.getBooleanExtra("isDeviceAdd", false))
    }
}
