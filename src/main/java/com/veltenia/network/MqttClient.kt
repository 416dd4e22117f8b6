/*
 * Manages MQTT connections through the Paho Android client in two modes: one `client` built from
 * the global server settings and subscribed to a topic plus "SB", and a `clients` list with one
 * connection per device record, each subscribed to its devices' secure codes plus "SB". Incoming
 * payloads that do not contain this device's UDID are cut at the first "Q" and passed to
 * ResponseManager. publishMessage appends the UDID and publishes on a topic plus "PB". When given
 * a non-empty client id, it repoints the shared `client` at the matching entry of `clients`. A
 * connect call must come before subscribing or publishing, and every `pos` argument is an index
 * into `clients`.
 */
package com.veltenia.network

import android.annotation.SuppressLint
import com.veltenia.BaseApplication
import com.veltenia.R
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.Debug
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation

import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The singleton keeps clients built with the application context in static fields, so the
 * static-field lint warning is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object MqttClient {
    /**
     * Set by initMqtt(topic) and reassigned by publishMessage, so after a publish with a client id
     * it refers to an entry of `clients`.
     */
    lateinit var client: MqttAndroidClient
    var serverUrl:String?=null
    var serverPort:String?=null
    /**
     * Must be non-null before initMqtt(topic) runs, because it is read with `!!` there.
     */
    var password:String?=null
    var username:String?=null
    /**
     * Used only as a prefix; initMqtt(topic) appends the current time in milliseconds so every
     * rebuilt client gets a distinct id.
     */
    var clientId:String="OOBCLIENT"
    const val TAG = "MQTT"
    /**
     * Holds the last topic given to subscribeTopic plus "SB"; the subscribe callbacks read it when
     * they log.
     */
    var subscriptionTopic: String = ""
    private var publishTopic: String = ""

    /**
     * The position of a client in this list is the `pos` that subscribeMultiTopic,
     * unSubscribeMultiTopic and indexOfClientId work with.
     */
    var clients = ArrayList<MqttAndroidClient>()
    /**
     * Token of the latest single-client connect; an incomplete token means a connect is still
     * pending.
     */
    private var connectToken: IMqttToken? = null
    /**
     * Reuses the single client when it is connected or still connecting, and otherwise builds and
     * connects a new one to `serverUrl:serverPort`.
     */
    fun initMqtt(topic:String){
        // A client whose connection failed is built again; one still connecting is left to finish.
        if (this::client.isInitialized && (client.isConnected || connectToken?.isComplete == false)){
            // While a connect is pending nothing happens here; the pending onSuccess subscribes
            // with the topic its own call was given.
            if (client.isConnected){
                subscribeTopic(topic)
            }
        }else{
            try {
                client = MqttAndroidClient(
                    BaseApplication.appContext,
                    "tcp://" + serverUrl + ":" + serverPort,
                    clientId + System.currentTimeMillis()
                )
                val options = MqttConnectOptions()
                options.isAutomaticReconnect = true
                // With a persistent session and automatic reconnect, the broker can keep the
                // subscriptions across short drops.
                options.isCleanSession = false
                options.userName = username
                options.password = password!!.toCharArray()
                val token = client.connect(options)
                connectToken = token
                token.actionCallback = object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        if (asyncActionToken != null) {
                            Debug.trace(
                                TAG,
                                "onSuccess-->" + asyncActionToken.client.serverURI
                            )
                        }
                        // Subscribing waits for a successful connect, because subscribeTopic does
                        // nothing while disconnected.
                        subscribeTopic(topic)
                    }

                    // Failure is only logged; the next call rebuilds the client, since the token
                    // is complete and the client is not connected.
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        exception?.printStackTrace()
                        if (asyncActionToken!=null){
                            Debug.trace(
                                TAG,
                                "onFailure-->" + asyncActionToken.client.serverURI
                            )
                        }
                    }
                }
            } catch (e: MqttException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun initMqtt(arrayList: ArrayList<DeviceListModel>,db:DbOperation) {
        Utils.deleteMqttLog()
        // Without a network the method returns early, and the clients from the earlier call stay
        // in place.
        if (!Utils.isNetworkAvailable(BaseApplication.appContext)){
            return
        }
        // The clients of an earlier call are released. The service keeps one connection per
        // server and client id, which the new clients of the same ids take over.
        clients.forEach { it.unregisterResources() }
        clients=ArrayList()
        if (arrayList.size>0){
            // The index `i` is captured by the callback and passed on as `pos`, so it must match
            // this model's entry in `clients`.
            for ((i, model) in arrayList.withIndex()) {
                try {
                    clients.add( MqttAndroidClient(
                        BaseApplication.appContext,
                        "tcp://" + model.mqtt_url + ":" + model.mqtt_port,
                        model.mqtt_client_id
                        , MemoryPersistence(), MqttAndroidClient.Ack.AUTO_ACK
                    ))
                    val options = MqttConnectOptions()
                    options.isAutomaticReconnect = true
                    options.isCleanSession = false
                    options.userName = model.mqtt_username
                    options.password = model.mqtt_password.toCharArray()
                    val token = clients[i].connect(options)
                    token.actionCallback = object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            if (asyncActionToken != null) {
                                Debug.trace(
                                    TAG,
                                    "onSuccess-->" + asyncActionToken.client.serverURI+"_"+model.mqtt_username
                                )
                            }
                            // Re-reads every device row with this username, so one connection
                            // subscribes for all devices that share the account.
                            val list = DeviceListModel().getData(
                                db.getRecordByKey(
                                    DbOperation.DEVICE_TABLE, DbOperation.MQTT_USERNAME, model.mqtt_username
                                )
                            )
                            subscribeMultiTopic(list,i)
                        }

                        override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                            exception.printStackTrace()
                            Debug.trace(
                                TAG,
                                "onFailure-->" + asyncActionToken.client.serverURI
                            )
                        }
                    }
                } catch (e: MqttException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Subscribes the single client to `topic` + "SB" and installs the handler for its incoming
     * messages; it does nothing unless the client is connected.
     */
    fun subscribeTopic(topic:String){
        try {
            if (client.isConnected) {
                // For example, topic "ABC" gives the subscription "ABCSB".
                subscriptionTopic = topic + "SB"
                client.subscribe(subscriptionTopic, 0).actionCallback = object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                                Debug.trace(TAG, "Subscribed $subscriptionTopic")
                                ToastHelper.showDeveloperToast("Subscribed $subscriptionTopic")
                            // The empty client id makes publishMessage send on the current
                            // `client`, to "ABCPB" for the topic above.
                            publishMessage(topic, "", "HIOOB1Q")

                    }

                    override fun onFailure(
                        asyncActionToken: IMqttToken?,
                        exception: Throwable?
                    ) {
                        Debug.trace(TAG, "Failed to subscribe.. $subscriptionTopic")
                        ToastHelper.showDeveloperToast("Failed to subscribe $subscriptionTopic")
                    }
                }

                // Set this if you want to receive the message
                client.setCallback(object : MqttCallback {
                    override fun deliveryComplete(token: IMqttDeliveryToken) {}
                    override fun connectionLost(cause: Throwable?) {
                        cause?.printStackTrace()
                    }

                    override fun messageArrived(topic: String?, message: MqttMessage?) {
                        message?.let {
                            val recievedMessage = String(it.payload, Charsets.UTF_8)
                            // publishMessage appends the UDID to each outgoing payload, so this
                            // check drops the echoes of this device's own messages.
                            if (!recievedMessage.contains(
                                    Utils.getUDID(
                                        BaseApplication.appContext
                                    )
                                )
                            ) {
                                Debug.trace(TAG, "Incoming message: $recievedMessage")
                                // A payload "ABCQxyz" becomes "ABCQ"; processData then repeats the
                                // cut and trims.
                                processData(recievedMessage.split("Q")[0] + "Q")
                        }
                        }
                    }
                })
            }
        } catch (e: MqttException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Subscribes `clients[pos]` to "<secure_code>SB" for each device at QoS 2 and installs its
     * message handler.
     */
    fun subscribeMultiTopic(devices: ArrayList<DeviceListModel>,pos:Int) {
        if (!clients[pos].isConnected) {
            Debug.trace(TAG, "Not connected")
            // Reconnects with default options and returns without subscribing; nothing here
            // retries the subscription.
            clients[pos].connect()
            return
        }
        try {
            val qos = arrayListOf<Int>()
            val topicList = arrayListOf<String>()
            for (model in devices) {
                // The QoS and topic lists are filled in step, so entry k of one pairs with entry k
                // of the other.
                qos.add(2)
                topicList.add("${model.secure_code}SB")
            }
            clients[pos].subscribe(topicList.toTypedArray(), qos.toIntArray()).actionCallback = object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    for (model in devices) {
                        Debug.trace(TAG, "Subscribed ${model.secure_code}SB")
                        // After a successful subscription, each energy monitoring unit is sent a
                        // request built from its secure code through its own client id.
                        if (model.category_name==BaseApplication.appContext.getString(R.string.energy_monitoring_unit)){
                            BaseString.sendData(model.secure_code,model.mqtt_client_id,"ENERGY${model.secure_code}R01M01EMA")
                        }
                    }
                }
                override fun onFailure(
                    asyncActionToken: IMqttToken?,
                    exception: Throwable?
                ) {
                            Debug.trace(TAG, "Failed to subscribe..")
                }
            }

            clients[pos].setCallback(object : MqttCallback {
                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                override fun connectionLost(cause: Throwable?) {
                    cause?.printStackTrace()
                }

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    message?.let {
                        val recievedMessage = String(it.payload, Charsets.UTF_8)
                        if (!recievedMessage.contains(
                                Utils.getUDID(
                                    BaseApplication.appContext
                                )
                            )
                        ) {
                            Debug.trace(TAG, "Incoming message: $recievedMessage")
                            processData(recievedMessage.split("Q")[0] + "Q")
                        }
                    }
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }


    /**
     * The topics are unsubscribed as given; no "SB" or "PB" suffix is added.
     */
    fun unSubscribeMultiTopic(topic: Array<String>,pos:Int){
        try {
            clients[pos].unsubscribe(topic)
                .actionCallback = object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    if (asyncActionToken != null) {
                        Debug.trace(TAG, "Un Subscribed " + asyncActionToken.topics)
                        ToastHelper.showDeveloperToast("Un Subscribed " + asyncActionToken.topics)
                    }
                }

                override fun onFailure(
                    asyncActionToken: IMqttToken?,
                    exception: Throwable?
                ) {
                    Debug.trace(TAG, "Failed to subscribe")
                    ToastHelper.showDeveloperToast("Failed to subscribe")
                }
            }
        } catch (e: MqttException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
                /**
                 * Send Command on mqtt
                 * */
    fun publishMessage(
        topic: String?,
        clientId:String?,
        payload: String?,
    ) {
        // A null payload is appended as the text "null", because string concatenation in Kotlin
        // turns null into that text.
        var publishMessage = ""
        publishMessage += payload
        // A null client id publishes nothing. An empty one uses the current `client`. Any other
        // value selects the matching entry of `clients`.
        if (clientId!=null){
            try {
                publishMessage = "$publishMessage${Utils.getUDID(BaseApplication.appContext)}"

                val message = MqttMessage(publishMessage.toByteArray())
                if (clientId.isNotEmpty()){
                    // first() throws when no client has this id; the generic catch logs the
                    // exception and nothing is sent.
                    client=clients.first { it.clientId==clientId }
                }
                if (client.isConnected) {

                    // Topic "ABC" is published to "ABCPB" at the client's default QoS.
                    publishTopic = topic + "PB"
                    client.publish(publishTopic, message)
                    Debug.trace(
                        TAG,
                        "Message Published $publishMessage"
                    )
                    ToastHelper.showDeveloperToast("Message Published $publishMessage")
                } else {
                    Debug.trace(TAG, "Client Not find")
                }
            } catch (e: MqttException) {
                System.err.println("Error Publishing: " + e.message)
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Subscribes the client with this id to `topic` + "PB" at QoS 0; nothing happens for a null id
     * or an empty client list.
     */
    fun subscribePBTopic(topic: String?, clientId: String?) {
        try {
            if (clientId!=null && clients.size>0){
                // An unknown id gives -1, and indexing with it throws; the generic catch below
                // logs that exception.
                val pos=indexOfClientId(clientId)
               clients[pos].subscribe(topic + "PB", 0).actionCallback =
                    object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            Debug.trace(TAG, "Subscribed ${topic}PB")
                        }

                        override fun onFailure(
                            asyncActionToken: IMqttToken?,
                            exception: Throwable?
                        ) {
                            Debug.trace(
                                TAG,
                                "Failed to subscribe ${topic}PB",
                            )
                        }
                    }
            }
        } catch (e: MqttException) {
            System.err.println("Exception whilst subscribing")
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns -1 when no client in `clients` has this id.
     */
    fun indexOfClientId(clientId: String): Int {
        return clients.indexOfFirst { it.clientId == clientId }
    }

    /**
     * Removes the "PB" subscription for `topic` from the client with this id; the outcome is not
     * reported.
     */
    fun unSubscribePBTopic(topic: String, clientId:String) {
        try {
            val pos=indexOfClientId(clientId)
            clients[pos].unsubscribe(topic + "PB")
                .actionCallback = object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                }

                override fun onFailure(
                    asyncActionToken: IMqttToken?,
                    exception: Throwable?
                ) {}
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Trims the text before the first "Q" and adds the "Q" back, so "  ABC Qrest" becomes "ABCQ";
     * an empty message or one without "Q" is dropped.
     */
    fun processData(msg: String) {
        if (msg.isNotEmpty() && msg.contains("Q")) {
           var recievedData=msg.substring(0,msg.indexOf("Q"))
            recievedData=recievedData.trim()+"Q"
            ResponseManager.responseHandle(
                recievedData
            )
        }
    }

    /**
     * Disconnects every entry of `clients`, but keeps the list, so a later initMqtt(list) still
     * unregisters them; the first MqttException ends the loop.
     */
    fun stopMqtt(){
        try {
            clients.forEachIndexed { index, mqttAndroidClient ->
                mqttAndroidClient.disconnect()
            }
        }catch (e: MqttException) {
            e.printStackTrace()
        }
    }
}
