/*
 * Covers the launcher screen and logging in. LoginActivity either shows its form or, with a stored
 * session, goes straight to DashboardActivity, which lists the lifts from device_table. A login
 * attempt is tested for a missing number, no network, a wrong password and a right one. A Retrofit
 * failure with no message is checked to reach the listener through RestClient.execute.
 */
package com.veltenia

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.LoginActivity
import com.veltenia.R
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.RestClient
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The launcher, and logging in. */
class StartAndLoginTest : AppTest() {

    @Test
    fun launcherShowsLoginThenDashboardWithStoredSession() {
        // With no session, the login form is shown and no other screen is started.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.edtUsername).visibility)
        assertNull(shadowOf(login).nextStartedActivity)

        server.addUser("9876543210", "Secret@123", "Asha", "Rao", "asha@example.com")
        signIn("9876543210", "Secret@123")
        // One stored lift and a session are enough for the launcher to forward to the dashboard.
        DbOperation(app).insert("device_table", DeviceListModel(id = 7, name = "Lift A", secure_code = "SEC1").contentValues)
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val next = shadowOf(again).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)

        // The dashboard is built from the very intent the login screen started.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        val grid = dashboard.findViewById<RecyclerView>(R.id.rvlifts)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The server has no modules for this user, so the one inserted row is all the grid shows.
        assertEquals(1, grid.adapter!!.itemCount)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        assertEquals("Lift A", grid.getChildAt(0).findViewById<TextView>(R.id.tvLiftName).text.toString())
    }

    @Test
    fun loginReachesDashboardAndShowsErrors() {
        server.addUser("9876543210", "Secret@123", "Asha", "Rao", "asha@example.com")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Pressing Login with empty fields sets the required-number error and navigates nowhere.
        login.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(login.getString(R.string.mobile_number_is_required),
            login.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.layUsername).error.toString())
        assertNull(shadowOf(login).nextStartedActivity)

        // offline: the notice, no loading dialog left open, nothing sent
        online(false)
        login.findViewById<TextView>(R.id.edtUsername).text = "9876543210"
        login.findViewById<TextView>(R.id.edtPassword).text = "Secret@123"
        login.findViewById<View>(R.id.tvLogin).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(login.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast())
        // The latest dialog is the loading one; it must be dismissed after the no-network notice.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Zero sessions on the server means the offline attempt never sent a request.
        assertEquals(0, server.sessionsOf("9876543210"))
        online(true)
        // Clears old toasts so the wait below only sees the answer to the next press.
        ShadowToast.reset()
        RestClient.cancel() // as a screen may: later requests still run

        login.findViewById<TextView>(R.id.edtPassword).text = "Wrong@123"
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitFor("server message") { ShadowToast.getTextOfLatestToast() != null }
        // The toast shows the server's own message for the wrong password.
        assertEquals("Invalid phone number or password", ShadowToast.getTextOfLatestToast())

        login.findViewById<TextView>(R.id.edtPassword).text = "Secret@123"
        login.findViewById<View>(R.id.tvLogin).performClick()
        // peek leaves the intent in place, so nextStartedActivity can still take it below.
        waitFor("dashboard") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A successful login stores the user's full name and the password in Preferences.
        assertEquals("Asha Rao", Preferences.getString(Preferences.KEY_USER_NAME))
        assertEquals("Secret@123", Preferences.getString(Preferences.KEY_PASSWORD))
    }

    @Test
    fun aFailureWithoutMessageReachesTheListener() {
        val failed = ArrayList<String>()
        val real = RestClient.endPoint.login("9876543210", "Secret@123", "android", "", "", "test")
        // Delegates everything to a real login call except enqueue, which fails at once with an
        // IOException that has no message.
        val noMessage = object : Call<JsonObject> by real {
            override fun enqueue(callback: Callback<JsonObject>) = callback.onFailure(this, IOException())
        }
        RestClient.execute(app, noMessage, object : ApiRequestListener {
            override fun onCompleteResponse(endpoint: String, response: JSONObject) {}
            override fun onFailureResponse(endpoint: String, error: String) { failed.add("$endpoint: $error") }
        })
        waitFor("failure reported") { failed.isNotEmpty() }
        // The endpoint is reported as the call's path, and a null message becomes "Server Error!".
        assertEquals(listOf("global_users/login: Server Error!"), failed)
    }
}
