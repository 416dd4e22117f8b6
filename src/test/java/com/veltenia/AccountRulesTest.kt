/*
 * Robolectric tests drive the sign-up screen and the dashboard's change-password dialog by filling
 * fields and clicking, then read back each TextInputLayout's error. They also check the
 * time-format and password-strength helpers directly. The change-password test takes its account
 * from AppTest's server and signIn, and ends by checking that the stored password is untouched.
 * Each field helper returns errors as a list, with null for a field showing none, so one
 * assertEquals compares a whole screen state.
 */
package com.veltenia

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.Activity.DashboardActivity
import com.veltenia.Activity.SignupActivity
import com.veltenia.Tools.DateFormat
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.Validation
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the account screens rest on: sign-up fields and replies, change-password checks, password strength, login times. */
class AccountRulesTest : AppTest() {

    @Test
    fun signUpChecksFieldsInOrderAndOnlySubmitSignsUp() {
        val a = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        val phone = a.findViewById<TextView>(R.id.edtPhoneNumber)
        val email = a.findViewById<TextView>(R.id.edtEmailId)
        val lays = listOf(R.id.layPhoneNumber, R.id.layEmailId).map { a.findViewById<TextInputLayout>(it) }
        // Both fields are rewritten before each click, so each case stands alone; a null entry
        // also proves the screen cleared an error from an earlier case, as the email error from
        // the first case is gone in the second.
        fun submit(p: String, e: String): List<String?> {
            phone.text = p; email.text = e
            a.findViewById<View>(R.id.tvSubmit).performClick()
            return lays.map { it.error?.toString() }
        }
        val phoneRequired = a.getString(R.string.mobile_number_is_required)
        val emailRequired = a.getString(R.string.email_id_required)
        assertEquals(listOf(phoneRequired, emailRequired), submit("", ""))
        assertEquals(listOf(phoneRequired, null), submit("", "asha@example.com"))
        // A non-empty but invalid phone stops the checks there: the empty email gets no required
        // error, unlike in the empty-phone cases above.
        assertEquals(listOf(a.getString(R.string.error_enter_valid_mobile), null), submit("98765", ""))
        assertEquals(listOf(null, emailRequired), submit("9876543210", ""))
        assertEquals(listOf(null, a.getString(R.string.err_emai_id)), submit("9876543210", "asha@"))
        // ENTER in the phone field skips that field's format check, and only shows errors
        phone.text = "98765"
        // The email field still holds asha@ from the last submit, so its format error stays while
        // the five-digit phone gets none.
        phone.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(listOf(null, a.getString(R.string.err_emai_id)), lays.map { it.error?.toString() })
        assertNull("no sign-up started", ShadowDialog.getLatestDialog())
        // a reply without a data object shows its message and stays on this screen
        a.onCompleteResponse("global_users/sign_up", JSONObject().put("status", 1).put("message", "Try again later"))
        assertEquals("Try again later", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun loginTimesThatDoNotParseComeBackUnchanged() {
        // A 12-hour time becomes 24-hour HHmm, so 02:30 PM gives 1430; text that fails to parse
        // comes back as given, and timeInMillis gives 0 for it.
        assertEquals("1430", DateFormat.getTimerValue("02:30 PM"))
        assertEquals("1430", DateFormat.getTimerValue("1430"))
        assertEquals("soon", DateFormat.getTimerValueReverse("soon"))
        assertEquals(0L, DateFormat.timeInMillis("soon", "dd-MM-yyyy"))
    }

    @Test
    fun changePasswordChecksInOrderBeforeAnyRequest() {
        val pass = "Secret@123"
        server.addUser("9876543210", pass, "Asha", "Rao", "asha@example.com")
        signIn("9876543210", pass)
        Preferences.setBool(Preferences.KEY_FIRST_LOAD_API, true)
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dash.onNavigationItemSelected(dash.findViewById<NavigationView>(R.id.navDrawer).menu.findItem(R.id.item_change_pass))
        val d = ShadowDialog.getLatestDialog()
        val lays = listOf(R.id.layOldPass, R.id.layNewPass, R.id.layConfirmPass).map { d.findViewById<TextInputLayout>(it) }
        fun ok(old: String, new: String, confirm: String): List<String?> {
            listOf(R.id.edtOldPass to old, R.id.edtNewPass to new, R.id.edtConfirmPass to confirm)
                .forEach { (id, t) -> d.findViewById<TextView>(id).text = t }
            d.findViewById<View>(R.id.btnOk).performClick()
            return lays.map { it.error?.toString() }
        }
        val oldRequired = "Old password is required!"
        val newRequired = "New password is required!"
        assertEquals(listOf(oldRequired, newRequired, "Confirm password is required!"), ok("", "", ""))
        assertEquals(listOf(oldRequired, null, null), ok("", "Fresh@4567", "Fresh@4567"))
        // A wrong old password is rejected with new and confirm both valid; the last assertion
        // shows that none of these cases changed the server's password.
        assertEquals(listOf("Current password is wrong!", null, null), ok("Secret@124", "Fresh@4567", "Fresh@4567"))
        assertEquals(listOf(null, newRequired, null), ok(pass, "", "Fresh@4567"))
        assertEquals(listOf(null, "New password is same as your existing password!", null), ok(pass, pass, pass))
        // the same letters in other case are a new password, and a strong one
        assertEquals(listOf(null, null, dash.getString(R.string.confirm_password_required)), ok(pass, "sECRET@123", ""))
        assertEquals(listOf(null, null, dash.getString(R.string.confirm_password_not_same_as_new_password)),
            ok(pass, "Fresh@4567", "fresh@4567"))
        // fresh4567 has no capital letter and no special character, so with no field errors a
        // second dialog listing the strength rules appears while the change-password dialog stays
        // open.
        assertEquals(listOf<String?>(null, null, null), ok(pass, "fresh4567", "fresh4567"))
        assertNotNull("strength rules shown", ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCapitalLetter))
        assertTrue(d.isShowing)
        assertEquals(pass, server.passwordOf("9876543210"))
    }

    @Test
    fun passwordStrengthRules() {
        // The passing cases have 8 and 16 characters, each with an upper, a lower, a digit and one
        // of @ _ = + #.
        for (ok in listOf("Abcdef1@", "Abcdefghijkl1_=+", "xY9#xY9#"))
            assertTrue(ok, Validation.isValidPassword(ok))
        // Each weak case breaks one rule: no upper, no lower, no digit, no special, ! as the only
        // special, a space, 7 characters, 17 characters; so lengths run from 8 to 16 and ! is not
        // accepted.
        for (weak in listOf("abcdef1@", "ABCDEF1@", "Abcdefg@", "Abcdefg1", "Abcdef1!", "Abcd ef1@", "Abcde1@", "Abcdefghijkl1_=+x"))
            assertFalse(weak, Validation.isValidPassword(weak))
    }
}
