package com.veltenia.network

import android.content.Context
import android.os.Handler
import com.veltenia.Tools.Debug
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends one command to the lift module over its local TCP socket. The module answers and closes
 * the connection; a non-empty answer is handed to MqttClient.processData on the main thread, the
 * same way an MQTT message is.
 */
class SocketClient(private val context: Context) {

    fun execute(command: String, ip: String, port: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(ip, port.toInt()), TIMEOUT)
                    socket.soTimeout = TIMEOUT
                    socket.getOutputStream().apply {
                        write(command.toByteArray(Charsets.UTF_8))
                        flush()
                    }
                    // The reply ends when the module closes the connection.
                    val reply = socket.getInputStream().bufferedReader(Charsets.UTF_8).readText()
                    Debug.trace(TAG, "$ip:$port > $reply")
                    if (reply.isNotEmpty()) {
                        Handler(context.mainLooper).post { MqttClient.processData(reply) }
                    }
                }
            } catch (e: Exception) {
                Debug.trace(TAG, "$ip:$port failed: $e")
            }
        }
    }

    companion object {
        private const val TAG = "SocketClient"
        private const val TIMEOUT = 10000
    }
}
