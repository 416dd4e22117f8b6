package com.veltenia.Service

import android.app.IntentService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.veltenia.Model.DeviceListModel
import com.veltenia.database.DbOperation
import com.veltenia.network.MqttClient

/**
 * Started when the user switches to internet mode: connects one MQTT client per stored device.
 * The devices are read on the worker thread; the clients are created on the main thread, because
 * MqttAndroidClient binds its service and registers a receiver when it connects.
 */
@Suppress("DEPRECATION")
class MqttIntentService : IntentService("MqttIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val db = DbOperation(applicationContext)
        val devices = DeviceListModel().getData(db.getDataList(DbOperation.DEVICE_TABLE)!!)
        Handler(Looper.getMainLooper()).post { MqttClient.initMqtt(devices, db) }
    }
}
