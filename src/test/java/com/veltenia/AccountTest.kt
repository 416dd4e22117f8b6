/*
 * Drives the account screens under Robolectric against the RestServerStub that AppTest starts, and
 * checks both what the screens show and what the server ends up storing. Small helpers do the
 * set-up and the form work: one seeds a user and signs in, one builds the dashboard with its first
 * download marked done, and others pick drawer items, fill or click views in the newest dialog,
 * and take the next started activity once it appears. Row taps go through the RecyclerView's touch
 * dispatch instead of performClick, so the list's own touch handling sees them. lightAgain runs
 * after each test and resets night mode, so one test's theme change cannot restyle later tests.
 */
package com.veltenia

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.veltenia.Activity.*
import com.veltenia.Model.DeviceListModel
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.database.DbOperation
import java.lang.ref.WeakReference
import java.time.Duration
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The account screens against the REST stand-in. */
class AccountTest : AppTest() {
    /**
     * The same phone and passwords seed the server and fill the forms, so the later
     * server.passwordOf and nameOf checks compare against exactly these values.
     */
    private val phone = "9876543210"
    private val pass = "Secret@123"
    private val newPass = "Fresh@4567"

    /**
     * The account is added before signIn, which logs in against that server and stores the
     * returned session and password in Preferences, the same way LoginActivity does.
     */
    private fun user() { server.addUser(phone, pass, "Asha", "Rao", "asha@example.com"); signIn(phone, pass) }

    private fun dashboard(): DashboardActivity {
        // LiftPressTest shows this flag set once the dashboard's download completes, so setting it
        // here builds the screen as if that download had already run.
        Preferences.setBool(Preferences.KEY_FIRST_LOAD_API, true)
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    /**
     * Calls the activity's item handler directly with the drawer menu's own item, so no drawer
     * animation or click has to happen first.
     */
    private fun drawer(dash: DashboardActivity, item: Int) =
        dash.onNavigationItemSelected(dash.findViewById<NavigationView>(R.id.navDrawer).menu.findItem(item))

    /**
     * Both dialog helpers act on ShadowDialog.getLatestDialog(), so they must run while the dialog
     * under test is the newest one; a loading dialog shown after it would be targeted instead.
     */
    private fun dialogText(id: Int, text: String?) { ShadowDialog.getLatestDialog().findViewById<TextView>(id).text = text }
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    private fun text(a: android.app.Activity, id: Int, t: String) { a.findViewById<TextView>(id).text = t }

    /**
     * Pumps the main looper until some activity start is recorded, then consumes it and asserts it
     * targets cls; an unrelated start queued first fails the assertion instead of being skipped.
     */
    private fun started(cls: Class<*>): Intent {
        waitFor(cls.simpleName) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    /** Lays the list out and gives the row shown at [position]. */
    private fun row(rv: RecyclerView, position: Int): View {
        // Robolectric draws no frames, so an exact 1080x1920 measure and layout is what makes the
        // list bind and place its rows; a position that was not laid out gives null, which !!
        // turns into an exception.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.layoutManager!!.findViewByPosition(position)!!
    }

    /** Taps a row's child view the way a finger would: DOWN and UP on the RecyclerView. */
    private fun tap(rv: RecyclerView, position: Int, id: Int) {
        // The child's drawing rect is shifted into the RecyclerView's coordinates, e.g. a 100x50
        // view placed at (40, 300) in the list becomes (40, 300, 140, 350), whose centre (90, 325)
        // is where DOWN and UP land.
        val child = row(rv, position).findViewById<View>(id)
        val r = Rect().also { child.getDrawingRect(it); rv.offsetDescendantRectToMyCoords(child, it) }
        // DOWN and UP share one timestamp, so the gesture has no duration and reads as a tap
        // rather than a long press.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0))
        // past the double-tap window, so the next tap is a tap of its own
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1L))
    }

    /** AppCompat recreates each activity it still lists when the night mode changes: forget those of other tests. */
    @Suppress("UNCHECKED_CAST")
    private fun forgetActivities(keep: AppCompatDelegate? = null) = (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableIterable<WeakReference<AppCompatDelegate>>).removeAll { it.get() !== keep }

    /**
     * Clears the remembered delegates and returns to MODE_NIGHT_NO after every test, so the dark
     * mode chosen in settingsThemeProfileAndLoginStatus cannot reach later tests.
     */
    @After
    fun lightAgain() { forgetActivities(); AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) }

    @Test
    fun forgotPasswordSetsNewPasswordWithSmsOtp() {
        server.addUser(phone, pass, "Asha", "Rao", "asha@example.com")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgotPass).performClick()
        dialogText(R.id.edtUptField, phone)
        dialogClick(R.id.btnOk)
        // The OTP dialog is recognised by its edtOtp field, because the phone dialog stays the
        // latest one until the server's reply arrives.
        waitFor("OTP dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.edtOtp) != null }
        // The reference is kept so the wait below can watch this dialog close, even if another
        // dialog becomes the latest in the meantime.
        val verify = ShadowDialog.getLatestDialog()
        // server.otpFor reads the code the server issued for this phone, so the test needs no SMS.
        dialogText(R.id.edtOtp, server.otpFor(phone))
        dialogText(R.id.edtNewPass, newPass)
        dialogClick(R.id.btnOk)
        waitFor("verified") { !verify.isShowing }
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(newPass, server.passwordOf(phone))
    }

    @Test
    fun signUpVerifyOtpCreateProfileReachesDashboard() {
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        text(signup, R.id.edtPhoneNumber, phone)
        text(signup, R.id.edtEmailId, "asha@example.com")
        signup.findViewById<View>(R.id.tvSubmit).performClick()
        // VerifyOtpActivity is built from the recorded intent, so the phone shown in tvCodeSentTo
        // must arrive through SignupActivity's extras.
        val toOtp = started(VerifyOtpActivity::class.java)
        val otp = Robolectric.buildActivity(VerifyOtpActivity::class.java, toOtp).setup().get()
        assertEquals("Code sent to $phone", otp.findViewById<TextView>(R.id.tvCodeSentTo).text.toString())
        text(otp, R.id.edtOtp, server.otpFor(phone)!!)
        otp.findViewById<View>(R.id.btnVerify).performClick()
        val profile = Robolectric.buildActivity(CreateProfileActivity::class.java, started(CreateProfileActivity::class.java)).setup().get()
        text(profile, R.id.edtFirstName, "Asha"); text(profile, R.id.edtLastName, "Rao")
        text(profile, R.id.edtPassword, pass); text(profile, R.id.edtConfPass, pass)
        profile.findViewById<android.widget.CheckBox>(R.id.ckTermsNdConditions).isChecked = true
        profile.findViewById<View>(R.id.tvSignUp).performClick()
        // The dashboard is reached with fromSignup set, and the server then holds the password and
        // full name entered on CreateProfileActivity.
        assertTrue(started(DashboardActivity::class.java).getBooleanExtra("fromSignup", false))
        assertEquals(pass, server.passwordOf(phone))
        assertEquals("Asha Rao", server.nameOf(phone))
    }

    @Test
    fun changePasswordFromDrawerLogsOut() {
        user()
        drawer(dashboard(), R.id.item_change_pass)
        dialogText(R.id.edtOldPass, pass); dialogText(R.id.edtNewPass, newPass); dialogText(R.id.edtConfirmPass, newPass)
        dialogClick(R.id.btnOk)
        started(LoginActivity::class.java)
        assertEquals(newPass, server.passwordOf(phone))
        // An empty token shows the change also logged the app out locally, not only opened
        // LoginActivity.
        assertEquals("", Preferences.getString(Preferences.KEY_API_TOKEN))
    }

    @Test
    fun settingsThemeProfileAndLoginStatus() {
        user()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        // Row 0 opens the theme chooser; choosing item 1 and OK must store 1 under
        // KEY_CHANGE_THEME and switch the default night mode to MODE_NIGHT_YES.
        tap(settings.get().findViewById(R.id.rvSetting), 0, R.id.tvName)
        val theme = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        shadowOf(theme).clickOnItem(1)
        // Only the settings activity's delegate is kept, so the night-mode switch recreates this
        // activity and none left over from earlier tests.
        forgetActivities(settings.get().delegate)
        theme.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the recreation and the dialog's posted work before the stored theme is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, Preferences.getInt(Preferences.KEY_CHANGE_THEME, 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        Preferences.setString(Preferences.KEY_FIRST_NAME, "Old") // the stored copy, shown until get_profile answers
        // Row 1 opens the profile, whose theme must resolve isLightTheme to 0, the dark theme
        // chosen above.
        tap(settings.get().findViewById(R.id.rvSetting), 1, R.id.tvName)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, started(UserProfileActivity::class.java)).setup().get()
        val light = TypedValue().also { profile.theme.resolveAttribute(R.attr.isLightTheme, it, true) }
        assertEquals("DarkTheme", 0, light.data)
        // The name is read only after the shared loading dialog closes, so tvFirstName shows the
        // server's "Asha" rather than the stored "Old".
        waitFor("profile") { !DialogUtils.dialog.isShowing }
        assertEquals("Asha", profile.findViewById<TextView>(R.id.tvFirstName).text.toString())
        // Tapping the name opens an edit dialog; the new first name must show on screen and reach
        // the server, giving "Ashwini Rao".
        profile.findViewById<View>(R.id.tvFirstName).performClick()
        dialogText(R.id.edtUptField, "Ashwini")
        dialogClick(R.id.btnOk)
        waitFor("updated") { profile.findViewById<TextView>(R.id.tvFirstName).text.toString() == "Ashwini" }
        assertEquals("Ashwini Rao", server.nameOf(phone))

        // Row 2 opens LoginStatusActivity, and only its start is checked.
        tap(settings.get().findViewById(R.id.rvSetting), 2, R.id.tvName)
        started(LoginStatusActivity::class.java)
    }

    @Test
    fun loginStatusListsSessionsAndLogsOutOneThenAll() {
        user()
        signIn(phone, pass) // this device; the first session is another device
        val screen = Robolectric.buildActivity(LoginStatusActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.rvLoginStatus)
        // Two sessions are expected: the one user() opened and the one from the second signIn.
        waitFor("sessions") { rv.adapter?.itemCount == 2 }
        val times = (0..1).map { row(rv, it).findViewById<TextView>(R.id.tvLoginTime).text.toString() }
        // Only the second row's time ends with "(You)", so the current session is listed last.
        assertEquals(listOf(false, true), times.map { it.endsWith("(You)") })

        // The logout icon on the other device's row opens a popup whose first item is "Log out",
        // and its listener is invoked directly.
        tap(rv, 0, R.id.ivLogout)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("Log out", popup.menu.getItem(0).title)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        // Both counts must drop to one, so the removal has to reach the server and the list alike.
        waitFor("one left") { server.sessionsOf(phone) == 1 && rv.adapter!!.itemCount == 1 }

        // Logging out all devices asks for confirmation first; afterwards the server holds no
        // session and LoginActivity opens.
        screen.findViewById<View>(R.id.tvLogoutAllDevices).performClick()
        dialogClick(R.id.btnOk)
        waitFor("none left") { server.sessionsOf(phone) == 0 }
        started(LoginActivity::class.java)
    }

    @Test
    fun logoutClearsSessionDataAndShowsLogin() {
        user()
        // With exactly one stored lift the dashboard opens LiftButoonActivity itself; started
        // consumes that start first, so the later LoginActivity check sees its own start.
        DbOperation(app).insert("device_table", DeviceListModel(id = 7, name = "Lift A", secure_code = "SEC1").contentValues)
        drawer(dashboard().also { started(LiftButoonActivity::class.java) }, R.id.item_logout) // one lift opens itself
        dialogClick(R.id.btnOk)
        started(LoginActivity::class.java)
        assertEquals("", Preferences.getString(Preferences.KEY_API_TOKEN))
        // Logout must empty device_table, clear the token and end the server session; use closes
        // the cursor after counting.
        assertEquals(0, DbOperation(app).getDataList("device_table")!!.use { it.count })
        assertEquals(0, server.sessionsOf(phone))
    }

    @Test
    fun sessionEndedOnServerLogsOutToLogin() {
        user()
        // Ends the session on the server directly with the stored token, so the app still holds a
        // token the server no longer accepts.
        val end = Request.Builder().url(server.url + "global_users/logout")
            .header("token", Preferences.getString(Preferences.KEY_API_TOKEN)).post(FormBody.Builder().build()).build()
        OkHttpClient().newCall(end).execute().close()
        // A screen opened with that token must send the user to LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set and clear the stored token.
        Robolectric.buildActivity(UserProfileActivity::class.java).setup()
        val next = started(LoginActivity::class.java)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", Preferences.getString(Preferences.KEY_API_TOKEN))
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // A visible username field shows that LoginActivity, built from that intent, presents its
        // sign-in form.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.edtUsername).visibility)
    }
}
