/*
 * Helpers for reaching a device on the local network. The mutable companion fields hold the target
 * address that BaseString reads on every Wi-Fi send, and encodeToServerString wraps a payload as
 * an HTTP request. The other two functions look up this phone's own address and join a given Wi-Fi
 * network.
 */
package com.veltenia.network

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.veltenia.Tools.Constants
import java.net.NetworkInterface
import java.util.Collections

class WifiUtils {
    companion object {
        /**
         * Shared, mutable target for socket sends. Assigning new values redirects every later
         * send. The port is kept as a string.
         */
        var server_ip = Constants.KEY_IP_ADDRESS
        var server_port = "80"

        fun encodeToServerString(data: String): String {
            // The payload goes into the query unencoded: "JSON=x" yields "GET /?JSON=x HTTP/1.1",
            // then an empty line that ends the header section.
            return "GET /?" + data + " HTTP/1.1\r\n\r\n"
        }

        /**
         * Returns the first non-loopback address of the requested family in interface order. It
         * returns an empty string if none is found or any exception is thrown. IPv6 results lose
         * their zone and are uppercased, so fe80::1%wlan0 gives FE80::1.
         */
        fun getIPAddress(useIPv4: Boolean): String {
            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (intf in interfaces) {
                    val addrs = Collections.list(intf.inetAddresses)
                    for (addr in addrs) {
                        if (!addr.isLoopbackAddress) {
                            val sAddr = addr.hostAddress
                            val isIPv4 = sAddr.indexOf(':') < 0
                            if (useIPv4) {
                                if (isIPv4) return sAddr
                            } else {
                                if (!isIPv4) {
                                    val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                    return if (delim < 0) sAddr.toUpperCase() else sAddr.substring(0, delim).toUpperCase()
                                }
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            } // exceptions are ignored

            return ""
        }

        fun connectToSSID(wifiManager: WifiManager, ssid: String?, key: String?) {
            val wifiConfig = WifiConfiguration()
            wifiConfig.status = WifiConfiguration.Status.ENABLED

            // Both values are wrapped in double quotes, as WifiConfiguration expects for a literal
            // SSID and passphrase. A null argument becomes the quoted text null.
            wifiConfig.SSID = String.format("\"%s\"", ssid)
            wifiConfig.preSharedKey = String.format("\"%s\"", key)

            // updateNetwork is tried first, and addNetwork only when it returns -1. If both fail,
            // nothing else is changed.
            var netId = wifiManager.updateNetwork(wifiConfig)
            if (netId == -1) {
                netId = wifiManager.addNetwork(wifiConfig)
            }

            if (netId != -1) {
                // Disconnecting, then enabling with attemptConnect true, makes the following
                // reconnect join the chosen network.
                wifiManager.disconnect()
                wifiManager.enableNetwork(netId, true)
                wifiManager.reconnect()
            }
        }
    }
}
