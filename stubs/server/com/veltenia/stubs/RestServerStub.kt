// Stand-in for the vendor's REST server (not served): an in-memory backend on 127.0.0.1 that answers
// the app's Endpoint paths from its own users, sessions, OTPs, modules and lift buttons. Used by
// tests and the start example.
package com.veltenia.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random

class RestServerStub(
    private val mqttHost: String = "127.0.0.1",
    private val mqttPort: Int = 1883,
    private val port: Int = 0
) {
    private class User(val id: Int, var phone: String, var email: String) {
        var password = ""
        var firstName = ""
        var lastName = ""
        var registered = 0
        var phoneVerified = 0
    }

    private class Session(val userId: Int, val deviceName: String, val createdOn: Long)
    private class Module(val id: Int, val barcode: String, val secureCode: String, val productName: String, var name: String, var ownerId: Int?)
    private class Button(val id: Int, var name: String, val mainName: String, val number: String, val deviceId: Int)

    private val users = ArrayList<User>()
    private val sessions = LinkedHashMap<String, Session>()
    private val otps = HashMap<String, String>()
    private val modules = ArrayList<Module>()
    private val buttons = ArrayList<Button>()
    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/apis/"

    fun start(): RestServerStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/apis/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun addUser(phone: String, password: String, firstName: String, lastName: String, email: String): Int {
        val u = User(users.size + 1, phone, email)
        u.password = password
        u.firstName = firstName
        u.lastName = lastName
        u.registered = 1
        u.phoneVerified = 1
        users.add(u)
        return u.id
    }

    @Synchronized
    fun addModule(barcode: String, secureCode: String, productName: String, buttonCount: Int, ownerPhone: String? = null): Int {
        val m = Module(modules.size + 1, barcode, secureCode, productName, productName, users.find { it.phone == ownerPhone }?.id)
        modules.add(m)
        for (n in 0 until buttonCount) buttons.add(Button(buttons.size + 1, "Floor $n", "Floor $n", n.toString(), m.id))
        return m.id
    }

    /** The last OTP "sent by SMS" to this phone, or null when none is pending. */
    @Synchronized fun otpFor(phone: String): String? = otps[phone]
    @Synchronized fun passwordOf(phone: String): String? = users.find { it.phone == phone }?.password
    @Synchronized fun nameOf(phone: String): String? = users.find { it.phone == phone }?.let { "${it.firstName} ${it.lastName}" }
    @Synchronized fun sessionsOf(phone: String): Int = sessions.values.count { s -> users.any { it.id == s.userId && it.phone == phone } }
    @Synchronized fun moduleName(barcode: String): String? = modules.find { it.barcode == barcode }?.name
    @Synchronized fun moduleOwner(barcode: String): String? = modules.find { it.barcode == barcode }?.ownerId?.let { id -> users.find { it.id == id }?.phone }
    @Synchronized fun buttonName(id: Int): String? = buttons.find { it.id == id }?.name

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/apis/")
            val form = ex.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2)
                URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
            val reply = answer(path, form, ex.requestHeaders.getFirst("token"))
            val bytes = (reply ?: fail("Not found")).toString().toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    @Synchronized
    private fun answer(path: String, form: Map<String, String>, token: String?): JsonObject? {
        val p = { key: String -> form[key].orEmpty() }
        when (path) {
            "global_users/login" -> {
                val u = users.find { it.phone == p("phone_number") && it.password.isNotEmpty() && it.password == p("password") }
                    ?: return fail("Invalid phone number or password")
                return ok("Login successfully", userJson(u, newSession(u, p("device_name"))))
            }
            "global_users/sign_up" -> {
                var u = users.find { it.phone == p("phone_number") }
                if (u != null && u.registered == 1) return fail("This phone number is already registered")
                if (u == null) u = User(users.size + 1, p("phone_number"), p("email_id")).also { users.add(it) }
                u.email = p("email_id")
                sendOtp(u.phone)
                return ok("OTP sent to your phone number", userJson(u, newSession(u, p("device_name"))))
            }
            "global_users/forgot_password" -> {
                if (users.none { it.phone == p("phone_number") && it.registered == 1 }) return fail("This phone number is not registered")
                sendOtp(p("phone_number"))
                return ok("OTP sent to your phone number", null)
            }
            "global_users/verify_forgot_password" -> {
                val u = users.find { it.phone == p("phone_number") }
                if (u == null || !takeOtp(u.phone, p("otp"))) return fail("Invalid OTP")
                u.password = p("new_password")
                return ok("Password changed successfully", null)
            }
            !in protectedPaths -> return null
        }
        val tok = token.orEmpty()
        val session = sessions[tok] ?: return JsonObject().apply { addProperty("status", -1); addProperty("message", "Session expired") }
        val u = users.first { it.id == session.userId }
        return when (path) {
            "global_users/sms_otp_verify" ->
                if (takeOtp(u.phone, p("otp"))) { u.phoneVerified = 1; ok("OTP verified", userJson(u, null)) } else fail("Invalid OTP")
            "global_users/create_account" -> when {
                p("is_accepted_terms") != "1" -> fail("Please accept the terms and conditions")
                u.phoneVerified != 1 -> fail("Please verify your phone number")
                else -> {
                    u.firstName = p("first_name"); u.lastName = p("last_name"); u.password = p("password"); u.registered = 1
                    ok("Account created successfully", userJson(u, tok))
                }
            }
            "global_users/change_password" ->
                if (u.password != p("old_password")) fail("Old password is incorrect") else { u.password = p("new_password"); ok("Password changed successfully", null) }
            "global_users/get_profile" -> ok("Profile", userJson(u, null))
            "global_users/update_profile" -> {
                val phone = p("phone_number").ifEmpty { u.phone }
                if (users.any { it !== u && it.phone == phone }) fail("This phone number is already registered")
                else {
                    u.firstName = p("first_name"); u.lastName = p("last_name"); u.email = p("email_id"); u.phone = phone
                    ok("Profile updated successfully", userJson(u, null))
                }
            }
            "activity_status/get_list" -> ok("Login status", JsonArray().apply {
                sessions.filter { it.value.userId == u.id }.forEach { (t, s) ->
                    add(JsonObject().apply { addProperty("device_name", s.deviceName); addProperty("secure_token", t); addProperty("created_on", s.createdOn) })
                }
            })
            "global_users/logout" -> { sessions.remove(tok); ok("Logged out successfully", null) }
            "global_users/all_device_logout" -> { sessions.values.removeIf { it.userId == u.id }; ok("Logged out from all devices", null) }
            "devices/get_list" -> {
                val own = modules.filter { it.ownerId == u.id }
                ok("Device list", JsonObject().apply {
                    add("device_data", JsonArray().apply { own.forEach { add(deviceJson(it, tok)) } })
                    add("lift_data", JsonArray().apply { buttons.filter { b -> own.any { it.id == b.deviceId } }.forEach { add(buttonJson(it)) } })
                }).apply {
                    addProperty("latest_date", now())
                    listOf("room_image_url", "category_image_url", "points_image_url", "distributor_image_url").forEach { addProperty(it, "") }
                }
            }
            "devices/scan", "devices/verify" -> {
                val m = modules.find { it.barcode == p("qr_code") }
                when {
                    m == null -> fail("Invalid barcode")
                    m.ownerId != null -> fail("This device is already added")
                    else -> { m.ownerId = u.id; ok("Device added successfully", deviceJson(m, tok)) }
                }
            }
            "devices/check" -> modules.find { it.barcode == p("qr_code") && it.ownerId == u.id }
                ?.let { ok("Device found", deviceJson(it, tok)) } ?: fail("Device not found")
            "devices/update_device_name" -> modules.find { it.id.toString() == p("id") && it.ownerId == u.id }
                ?.let { it.name = p("name"); ok("Device name updated", null) } ?: fail("Device not found")
            "devices/update_lift_button_name" -> buttons.find { b -> b.id.toString() == p("id") && modules.any { it.id == b.deviceId && it.ownerId == u.id } }
                ?.let { it.name = p("name"); ok("Button name updated", null) } ?: fail("Button not found")
            else -> null
        }
    }

    private val protectedPaths = setOf(
        "global_users/sms_otp_verify", "global_users/create_account", "global_users/change_password",
        "global_users/get_profile", "global_users/update_profile", "activity_status/get_list",
        "global_users/logout", "global_users/all_device_logout", "devices/get_list", "devices/scan",
        "devices/verify", "devices/check", "devices/update_device_name", "devices/update_lift_button_name"
    )

    private fun now() = System.currentTimeMillis() / 1000

    private fun newSession(u: User, deviceName: String): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = Session(u.id, deviceName, now())
        return token
    }

    private fun sendOtp(phone: String) {
        // No SMS is sent, despite what the reply message says. The six-digit code (000000 to
        // 999999, zero-padded) is only kept in memory and replaces any earlier code for that
        // phone, so a test reads it through otpFor.
        otps[phone] = String.format("%06d", Random.nextInt(1_000_000))
    }

    private fun takeOtp(phone: String, otp: String): Boolean = (otps[phone] == otp).also { if (it) otps.remove(phone) }

    private fun ok(message: String, data: com.google.gson.JsonElement?) = JsonObject().apply {
        addProperty("status", 1)
        addProperty("message", message)
        if (data != null) add("data", data)
    }

    private fun fail(message: String) = JsonObject().apply { addProperty("status", 0); addProperty("message", message) }

    private fun userJson(u: User, token: String?) = JsonObject().apply {
        addProperty("id", u.id)
        addProperty("parent_id", "0")
        addProperty("first_name", u.firstName)
        addProperty("last_name", u.lastName)
        addProperty("phone_number", u.phone)
        addProperty("email_id", u.email)
        addProperty("is_phone_verified", u.phoneVerified)
        addProperty("is_email_verified", 0)
        addProperty("is_registered", u.registered)
        addProperty("has_subscription", 0)
        addProperty("has_subscribed", 0)
        addProperty("subscription_date", "")
        addProperty("subscription_end_date", "")
        if (token != null) addProperty("token", token)
    }

    private fun deviceJson(m: Module, token: String) = JsonObject().apply {
        addProperty("id", m.id)
        addProperty("name", m.name)
        addProperty("product_name", m.productName)
        addProperty("secure_code", m.secureCode)
        addProperty("barcode", m.barcode)
        addProperty("is_owner", 1)
        addProperty("is_active", 1)
        addProperty("is_deleted", 0)
        addProperty("category_name", "Lift")
        addProperty("mqtt_url", mqttHost)
        addProperty("mqtt_port", mqttPort.toString())
        addProperty("mqtt_username", "user${m.id}")
        addProperty("mqtt_password", "pass${m.id}")
        addProperty("mqtt_client_id", "app_${m.id}_${token.take(6)}")
        addProperty("distributor_name", "Lift Service")
        addProperty("distributor_phone_number", "+15550100")
        addProperty("distributor_phone_number_2", "")
        addProperty("distributor_email", "service@lifts.example")
        addProperty("distributor_website_id", "lifts.example")
    }

    private fun buttonJson(b: Button) = JsonObject().apply {
        addProperty("id", b.id)
        addProperty("name", b.name)
        addProperty("main_name", b.mainName)
        addProperty("button_number", b.number)
        addProperty("device_id", b.deviceId.toString())
    }
}
