package com.veltenia

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.Utils
import com.veltenia.retrofit_api.RestClient
import com.veltenia.stubs.RestServerStub
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.eclipse.paho.android.service.MqttService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The host set-up every test shares: a network, a device id, the REST stand-in, MQTT binding. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: RestServerStub
    val app get() = RuntimeEnvironment.getApplication()

    open fun mqttPort() = 1883
    private val jvmName = System.getProperty("java.vm.name")

    @Before
    fun hostSetUp() {
        // Retrofit 2.9 picks its Android platform (callbacks on the main thread) from this property
        System.setProperty("java.vm.name", "Dalvik")
        server = RestServerStub(mqttPort = mqttPort()).start()
        RestClient.serverUrl = server.url
        online(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "udid12345")
        val binder = Robolectric.setupService(MqttService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MqttService::class.java), binder)
    }

    @After
    fun hostTearDown() {
        System.setProperty("java.vm.name", jvmName)
        server.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Validated Wi-Fi (the app checks NET_CAPABILITY_VALIDATED), or no network at all. */
    fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper until [done] holds (the REST and MQTT answers arrive on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Runs the services the app started (Robolectric records startService calls but runs none). */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }

    /** Logs in against the stand-in and stores the session the way LoginActivity does. */
    fun signIn(phone: String, password: String) {
        val body = FormBody.Builder().add("phone_number", phone).add("password", password)
            .add("os_type", "android").add("ip_address", "").add("fcm_id", "").add("device_name", "test").build()
        val reply = OkHttpClient().newCall(Request.Builder().url(server.url + "global_users/login").post(body).build())
            .execute().body()!!.string()
        Utils.saveProfileData(JSONObject(reply).getJSONObject("data"))
        Preferences.setString(Preferences.KEY_PASSWORD, password)
    }
}
