/*
 * Shows the signed-in user's profile from the stored copy and lets the first or last name be
 * changed. The get_profile reply and the update reply both arrive in onCompleteResponse, which
 * saves any returned data object through Utils.saveProfileData and then redraws the text views
 * from Preferences. Preferences is therefore the only source this screen reads. A name edit is
 * sent together with the stored email and mobile number, because the update call takes every
 * field.
 */
package com.veltenia.Activity

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

class UserProfileActivity : BaseActivity(), ApiRequestListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = "Profile"
        // The stored copy is shown at once and replaced when get_profile answers.
        showProfile()
        // Closed by onCompleteResponse for getProfile or by onFailureResponse.
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        RestClient.execute(
            this, RestClient.endPoint.getProfile(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID)
            ), this
        )
    }

    private fun showProfile() {
        // Reads only Preferences, so the screen shows whatever Utils.saveProfileData last stored.
        findViewById<TextView>(R.id.tvFirstName).text = Preferences.getString(Preferences.KEY_FIRST_NAME)
        findViewById<TextView>(R.id.tvLastName).text = Preferences.getString(Preferences.KEY_LAST_NAME)
        findViewById<TextView>(R.id.tvPhoneNumber).text = Preferences.getString(Preferences.KEY_API_MOBILE_NO)
        findViewById<TextView>(R.id.tvEmailId).text = Preferences.getString(Preferences.KEY_API_EMAIL_ID)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Only the two name fields open an edit dialog; the phone number and email have no
            // click case here.
            R.id.tvFirstName -> showUpdateNameDialog(true)
            R.id.tvLastName -> showUpdateNameDialog(false)
        }
    }

    /**
     * isFirstName picks the name edited; the other profile fields are sent unchanged.
     */
    private fun showUpdateNameDialog(isFirstName: Boolean) {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_update_profile)
        val edtUptField = dialog.findViewById<TextInputEditText>(R.id.edtUptField)
        val layUptField = dialog.findViewById<TextInputLayout>(R.id.layUptField)
        // Plain text input, where LoginActivity uses the same layout as a phone field.
        edtUptField.inputType = InputType.TYPE_CLASS_TEXT
        layUptField.hint = if (isFirstName) "First Name" else "Last Name"
        // Prefilled with the stored value of the name being edited.
        edtUptField.setText(
            Preferences.getString(if (isFirstName) Preferences.KEY_FIRST_NAME else Preferences.KEY_LAST_NAME)
        )
        dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
            val name = edtUptField.text.toString()
            // An empty name keeps the dialog open with an error; only isEmpty is tested, so a name
            // of spaces passes.
            if (name.isEmpty()) {
                layUptField.error = getString(R.string.field_required)
            } else {
                dialog.cancel()
                // For example, editing the first name to Ann with the stored last name Lee sends
                // Ann and Lee; editing the last name keeps the stored first name.
                updateProfileApiCall(
                    if (isFirstName) name else Preferences.getString(Preferences.KEY_FIRST_NAME),
                    if (isFirstName) Preferences.getString(Preferences.KEY_LAST_NAME) else name
                )
            }
        }
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    private fun updateProfileApiCall(firstName: String, lastName: String) {
        DialogUtils.loadingDialog(this, getString(R.string.please_wait))
        // The token, user id and parent id identify the account; the email and mobile number come
        // unchanged from Preferences.
        RestClient.execute(
            this, RestClient.endPoint.updateUserProfile(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                firstName, lastName,
                Preferences.getString(Preferences.KEY_API_EMAIL_ID),
                Preferences.getString(Preferences.KEY_API_MOBILE_NO)
            ), this
        )
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        when (endpoint) {
            Endpoint.getProfile, Endpoint.updateUserProfile -> {
                DialogUtils.cancel()
                // Saved before showProfile so the redraw picks up the server's values; a reply
                // without data redraws the old ones.
                response.optJSONObject("data")?.let { Utils.saveProfileData(it) }
                if (endpoint == Endpoint.updateUserProfile)
                    // Only an update shows the server's message as a toast; the first load stays
                    // silent.
                    ToastHelper.displayInfo(response.optString("message"))
                showProfile()
            }
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
    }
}
