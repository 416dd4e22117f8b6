/*
 * Checks the messaging rules a floor press rests on, against the broker that BrokerTest supplies.
 * A separate paho watcher client and a loopback ServerSocket record what BaseString.sendData emits
 * under each transfer mode. A hello client whose first connect failed must be built again once the
 * port is fixed. processData's cut is checked through the LocalBroadcastManager action
 * "reverse_data".
 */
package com.veltenia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import com.veltenia.network.BaseString
import com.veltenia.network.MqttClient
import com.veltenia.network.WifiUtils
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import kotlin.concurrent.thread

/** The rules a floor press rests on: BaseString's payload and transport choice, processData's cut. */
class PayloadRulesTest : BrokerTest() {

    @Test
    fun sendDataFormatsThePayloadAndPicksTheTransportByMode() {
        // What reaches the module's two ends: its MQTT topic and its local socket.
        val published = Collections.synchronizedList(ArrayList<String>())
        // This client is separate from MqttClient's own clients, so what it receives on the module
        // topic is exactly what was published.
        val watcher = org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:${broker.port}", "watcher", MemoryPersistence())
        watcher.connect()
        watcher.subscribe("SEC1PB") { _, m -> published.add(String(m.payload)) }
        val lines = Collections.synchronizedList(ArrayList<String>())
        // Port 0 lets the system pick a free port, with a backlog of 5 on loopback only.
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            // Each connection gives one line and is then closed; the loop stops when
            // socket.close() makes accept throw.
            while (true) (try { socket.accept() } catch (e: IOException) { break }).use { lines.add(it.getInputStream().bufferedReader().readLine()) }
        }
        // WifiUtils holds the module address as shared static state, so it is pointed at this
        // socket for the Wi-Fi-mode sends.
        WifiUtils.server_ip = "127.0.0.1"
        WifiUtils.server_port = socket.localPort.toString()
        val device = DeviceListModel(id = 1, secure_code = "SEC1", mqtt_url = "127.0.0.1", mqtt_port = broker.port.toString(),
            mqtt_client_id = "rules1", mqtt_username = "u1", mqtt_password = "p1")
        val db = DbOperation(app)
        db.insert("device_table", device.contentValues)
        MqttClient.initMqtt(arrayListOf(device), db)
        // Sending is safe to check only once the single client is connected and subscribed.
        waitFor("client connected") { MqttClient.clients.singleOrNull()?.isConnected == true && subscribed() == 1 }
        val send = { mode: String, payload: String ->
            Preferences.setString(Preferences.KEY_DATA_TRANSFER_MODE, mode)
            BaseString.sendData("SEC1", "rules1", payload)
        }
        val wifi = app.getSystemService(WifiManager::class.java)

        wifi.isWifiEnabled = true
        // The socket line shows the rules: spaces are removed, a Q is appended, and the result
        // goes inside "GET /?JSON=... HTTP/1.1".
        send("1", "{\"n\": \"a b\"}")
        waitFor("socket line") { lines.size == 1 }
        // Wi-Fi off: switched on, the command follows 500 ms later.
        wifi.isWifiEnabled = false
        send("1", "SEC1LIFTR01 2")
        // sendData turns Wi-Fi on at once; the command itself waits on the main looper.
        assertTrue(wifi.isWifiEnabled)
        // Advancing the looper clock by 500 ms releases the delayed send of "SEC1LIFTR012".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor("delayed socket line") { lines.size == 2 }

        // Mode "3" sends nothing on either path. Modes "2" and "" publish with the spaces removed
        // and a suffix added, so only the 4 and 5 commands reach the topic.
        send("3", "SEC1LIFTR019")
        send("2", "SEC1LIFTR01 4")
        send("", "SEC1LIFTR015")
        waitFor("MQTT publishes") { published.size >= 2 }
        assertEquals(listOf("SEC1LIFTR014Qudid1", "SEC1LIFTR015Qudid1"), published)
        assertEquals(listOf("GET /?JSON={\"n\":\"ab\"}Q HTTP/1.1", "GET /?JSON=SEC1LIFTR012Q HTTP/1.1"), lines)
        watcher.disconnect()
        watcher.close()
        socket.close()
    }

    @Test
    fun helloClientThatFailedToConnectIsBuiltAgain() {
        dropHelloClient()
        MqttClient.serverUrl = "127.0.0.1"; MqttClient.username = "u"; MqttClient.password = "p"
        // The port comes from a socket that is closed at once, so the connect is refused.
        MqttClient.serverPort = ServerSocket(0).use { it.localPort }.toString() // nothing listens
        MqttClient.initMqtt("SECH")
        waitFor("connection refused") { ShadowLog.getLogsForTag("MQTT").any { it.msg.startsWith("onFailure") } }
        MqttClient.serverPort = broker.port.toString()
        // Called again with the same code after the failure, initMqtt must build a client that
        // connects.
        MqttClient.initMqtt("SECH")
        waitFor("connected and subscribed") { subscribed() == 1 }
        releaseHelloClient()
    }

    @Test
    fun processDataHandsOnTheTextUpToTheFirstQ() {
        val got = ArrayList<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { got.add(intent.getStringExtra("msg")!!) }
        }, IntentFilter("reverse_data"))
        // The leading and inner spaces are removed and the text is cut after its first Q, giving
        // "SEC1LIFTR013OKLFT1Q". Text with no Q, and empty text, broadcast nothing.
        MqttClient.processData(" SEC1LIFTR013OKLFT1 Qudid1Q")
        MqttClient.processData("no marker")
        MqttClient.processData("")
        // LocalBroadcastManager delivers on the main looper, so receivers run only after idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("SEC1LIFTR013OKLFT1Q"), got)
    }
}
