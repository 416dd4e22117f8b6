/*
 * Sends the SMS code for the account held in Preferences and, once the server accepts it, replaces
 * this screen with CreateProfileActivity. The phone number comes from the launching intent and is
 * only displayed. The request sends the stored token, user id and parent id along with the code.
 */
package com.veltenia.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

class VerifyOtpActivity : BaseActivity(), ApiRequestListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)
        setToolbar()
        findViewById<TextView>(R.id.tvTitle).text = "Verify OTP"
        // SignupActivity passes the phone number under this key.
        val phone = intent.getStringExtra(getString(R.string.str_code_sent_via)) ?: ""
        // A missing extra shows an empty number rather than failing.
        findViewById<TextView>(R.id.tvCodeSentTo).text = "Code sent to $phone"
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btnVerify -> isValidate()
        }
    }

    private fun isValidate() {
        val layOtp = findViewById<TextInputLayout>(R.id.layOtp)
        layOtp.isErrorEnabled = false
        val otp = findViewById<TextInputEditText>(R.id.edtOtp).text.toString()
        // Only emptiness is checked here; the server decides whether the code is right, and a
        // wrong code comes back through onFailureResponse as a toast.
        if (otp.isEmpty()) {
            layOtp.error = getString(R.string.field_required)
        } else {
            DialogUtils.loadingDialog(this, "Verifying...")
            RestClient.execute(
                this, RestClient.endPoint.sms_otp_verify(
                    Preferences.getString(Preferences.KEY_API_TOKEN),
                    Preferences.getString(Preferences.KEY_USER_ID),
                    Preferences.getString(Preferences.KEY_PARENT_ID),
                    otp
                ), this
            )
        }
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        if (endpoint == Endpoint.sms_otp_verify) {
            DialogUtils.cancel()
            startActivity(Intent(this, CreateProfileActivity::class.java))
            // Finishing removes this screen, so going back from the profile form skips the code
            // step.
            finish()
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
    }
}
