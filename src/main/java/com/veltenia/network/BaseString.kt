/*
 * Sends a JSON command to a device by one of two transports, picked by a stored preference: a raw
 * HTTP-style GET written to a socket at WifiUtils' server address, or an MQTT publish. sendData
 * first normalises the payload, then reads the mode and branches. An empty mode means MQTT.
 * Neither branch returns a result or reports delivery to the caller.
 */
package com.veltenia.network

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.veltenia.BaseApplication
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils

object BaseString {

    /**
     * Each Wi-Fi send overwrites this with a new SocketClient, so it holds only the most recent
     * one; it is never read before being assigned here.
     */
    private lateinit var socketClient: SocketClient

    fun sendData(
        topic: String,
        clientId: String,
        json: String
    ) {
        // The trailing Q is added before spaces are removed, so {"a": 1} becomes {"a":1}Q. Every
        // space goes, including any inside quoted values.
        val dataToDevice = json + "Q"
        val removeSpace = dataToDevice.replace(" ", "")

        var strDataTransferMode = Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE)
        if(strDataTransferMode.isEmpty())   strDataTransferMode = "2"

        // Only 1 and 2 are handled; any other number sends nothing, and a non-numeric stored value
        // makes toInt throw NumberFormatException.
        when (strDataTransferMode.toInt()) {
            1//Local(Wi-Fi)
            -> {
                val wifi = BaseApplication.appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifi.isWifiEnabled) {// Wifi is on
                    // With the payload above this gives "GET /?JSON={"a":1}Q HTTP/1.1" followed by
                    // a blank line, sent to whatever server_ip and server_port hold at this
                    // moment.
                    val mCommand = WifiUtils.encodeToServerString("JSON=$removeSpace")
                    Log.d("TEST", mCommand)
                    if (mCommand.isNotEmpty()) {
                        socketClient = SocketClient(BaseApplication.appContext)
                        socketClient.execute(mCommand, WifiUtils.server_ip, WifiUtils.server_port)
                    }
                } else { // Wifi is off
                    // Turns Wi-Fi on, then sends the same command on the main thread 500 ms later,
                    // without checking whether Wi-Fi has come up by then.
                    wifi.isWifiEnabled = true
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        val mCommand = WifiUtils.encodeToServerString("JSON=$removeSpace")
                        Log.d("TEST", mCommand)
                        if (mCommand.isNotEmpty()) {
                            socketClient = SocketClient(BaseApplication.appContext)
                            socketClient.execute(mCommand, WifiUtils.server_ip, WifiUtils.server_port)
                        }
                    }, 500)
                }
            }
            2 //Global(MQTT)
            -> {
                // The message is published only when a network is reported available; the topic
                // and client id pass through unchanged.
                if(Utils.isNetworkAvailable(BaseApplication.appContext)) {
                    MqttClient.publishMessage(topic, clientId, removeSpace)
                }
                else {
                    // Without a network the message is dropped, not queued. If showing the toast
                    // throws, a second toast is tried instead.
                    try {
                        ToastHelper.showDeveloperToast("No Internet Connection!  Retry")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastHelper.showDeveloperToast("Please enable internet.")
                    }
                }
            }
        }
    }
}
