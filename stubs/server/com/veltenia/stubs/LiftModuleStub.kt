// Stand-in for the lift's module (a device, not served): answers floor presses, the hello and the
// Wi-Fi set-up on its local command socket and over MQTT ("<secure_code>PB" in, "<secure_code>SB"
// out). Used by tests and the start example.
package com.veltenia.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class LiftModuleStub(val barcode: String, val secureCode: String) {

    private var serverSocket: ServerSocket? = null
    private var mqtt: MqttClient? = null
    private val received = Collections.synchronizedList(ArrayList<String>())

    /** Button numbers of the presses received, over either transport, in order. */
    val presses: List<String> get() = synchronized(received) { received.toList() }
    val wifiPort: Int get() = serverSocket!!.localPort
    @Volatile var homeSsid: String? = null
        private set
    @Volatile var homePassword: String? = null
        private set

    fun startWifi(): LiftModuleStub {
        val ss = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        serverSocket = ss
        thread(isDaemon = true, name = "lift-module-$barcode") {
            while (!ss.isClosed) {
                val socket = try { ss.accept() } catch (e: IOException) { break }
                socket.use { serve(it) }
            }
        }
        return this
    }

    /** Reads "GET /?JSON=<payload>Q HTTP/1.1" up to the blank line, writes the answer, closes. */
    private fun serve(socket: Socket) {
        try {
            socket.soTimeout = 5000
            val input = socket.getInputStream()
            val bytes = ByteArrayOutputStream()
            var tail = 0
            while (tail != 0x0D0A0D0A) {
                val b = input.read()
                if (b < 0) break
                bytes.write(b)
                tail = (tail shl 8) or b
            }
            val line = bytes.toString("UTF-8").substringBefore("\r\n")
            val reply = answer(line.removePrefix("GET /?JSON=").removeSuffix(" HTTP/1.1").removeSuffix("Q"))
            if (reply != null) socket.getOutputStream().apply { write(reply.toByteArray(Charsets.UTF_8)); flush() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun connectMqtt(host: String, port: Int): LiftModuleStub {
        val client = MqttClient("tcp://$host:$port", "module_$barcode", MemoryPersistence())
        client.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            override fun messageArrived(topic: String?, message: MqttMessage) {
                // The sender's udid follows the first 'Q'.
                val reply = answer(String(message.payload, Charsets.UTF_8).substringBefore("Q")) ?: return
                client.publish(secureCode + "SB", MqttMessage(reply.toByteArray(Charsets.UTF_8)))
            }
        })
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        client.subscribe(secureCode + "PB", 1)
        mqtt = client
        return this
    }

    /** The module's answer to one command (without its trailing 'Q'), or null when it has none. */
    private fun answer(payload: String): String? {
        val press = secureCode + "LIFTR01"
        return when {
            payload.startsWith(press) && payload.length > press.length -> {
                received.add(payload.removePrefix(press))
                "${payload}OK${barcode}Q"
            }
            payload == "HIOOB1" -> "HIOOB1${barcode}Q"
            payload.startsWith("{") -> {
                val json = JsonParser().parse(payload).asJsonObject
                homePassword = json.get("password")?.asString
                homeSsid = json.get("ssid")?.asString
                JsonObject().apply { addProperty("barcode", barcode) }.toString() + "Q"
            }
            else -> null
        }
    }

    fun stop() {
        try { serverSocket?.close() } catch (e: IOException) { }
        mqtt?.let {
            try { if (it.isConnected) it.disconnect() } catch (e: Exception) { }
            it.close()
        }
        mqtt = null
    }
}
