// Test helper (no stand-in): runs Moquette, the MQTT broker from Maven Central, in-process on
// 127.0.0.1 with a free port, anonymous clients allowed and nothing persisted.
package com.veltenia.stubs

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Properties

class TestBroker {
    private val server = Server()
    val port: Int = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

    fun start(): TestBroker {
        server.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
            setProperty("telemetry_enabled", "false")
        }))
        return this
    }

    fun stop() = server.stopServer()
}
