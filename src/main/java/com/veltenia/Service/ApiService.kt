/*
 * Each start sends one getDeviceList request with the stored credentials, the KEY_LATEST_DATE
 * value and the application id. Both callbacks stop the service with that start's id. The service
 * offers no binding.
 */
package com.veltenia.Service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.veltenia.BuildConfig
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.Debug
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import com.veltenia.network.MqttClient
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.RestClient
import org.json.JSONObject

/**
 * Downloads the user's devices and lift buttons (RestClient's ResponseManager stores them), then
 * tells the dashboard with "download_all_data" on the first load or "download_some_data" after
 * it. In internet mode the MQTT clients are connected for the stored devices.
 */
class ApiService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RestClient.execute(
            this, RestClient.endPoint.getDeviceList(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                Preferences.getLong(Preferences.KEY_LATEST_DATE),
                BuildConfig.APPLICATION_ID
            ), object : ApiRequestListener {
                override fun onCompleteResponse(endpoint: String, response: JSONObject) {
                    // Read before KEY_FIRST_LOAD_API is written on the next line, so the broadcast
                    // is chosen from the state this download started in.
                    val firstLoad = Utils.isFirstSetup()
                    Preferences.setBool(Preferences.KEY_FIRST_LOAD_API, true)
                    sendBroadcast(Intent(if (firstLoad) "download_all_data" else "download_some_data"))
                    if (Utils.isInternetMode()) {
                        val db = DbOperation(this@ApiService)
                        // Reads the whole device table; the !! throws if getDataList returns null.
                        MqttClient.initMqtt(DeviceListModel().getData(db.getDataList(DbOperation.DEVICE_TABLE)!!), db)
                    }
                    // stopSelf(startId) stops the service only if this is the latest start, so an
                    // overlapping start keeps it running until its own reply arrives.
                    stopSelf(startId)
                }

                override fun onFailureResponse(endpoint: String, error: String) {
                    Debug.trace(TAG, "$endpoint > $error")
                    ToastHelper.displayInfo(error)
                    stopSelf(startId)
                }
            }
        )
        // If the process is killed mid-request, the system does not restart the service; a caller
        // has to start it again.
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "ApiService"
    }
}
