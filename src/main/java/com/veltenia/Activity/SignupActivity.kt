/*
 * Registers a user with a phone number and email. Input is checked locally, then sent to the
 * signup endpoint through RestClient, and this activity receives the result as the
 * ApiRequestListener. The same isValidate routine serves three triggers: submit taps, the Enter
 * key and focus changes. Only submit taps may call the API; the other two just show field errors.
 * A response carrying a data object saves the profile, opens OTP verification with the phone
 * number and closes this screen. The loading dialog opened before the request is cancelled on both
 * success and failure.
 */
package com.veltenia.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.Tools.Validation
import com.veltenia.databinding.ActivitySignupBinding
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import kotlinx.android.synthetic.main.activity_signup.*

import org.json.JSONObject

class SignupActivity : BaseActivity(), View.OnKeyListener, View.OnFocusChangeListener, ApiRequestListener {
    private lateinit var binding: ActivitySignupBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySignupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        // Both fields send focus changes and key presses here, so entering a field or pressing
        // Enter reruns validation.
        edtEmailId.setOnFocusChangeListener(this@SignupActivity)
        edtPhoneNumber.setOnFocusChangeListener(this@SignupActivity)
        edtEmailId.setOnKeyListener(this@SignupActivity)
        edtPhoneNumber.setOnKeyListener(this@SignupActivity)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvSubmit -> {
                // Button ids match neither input field, so every check runs and a valid form goes
                // on to the API.
                isValidate(true,v?.id)
            }
            R.id.ivSubmit -> {
                isValidate(true,v?.id)

            }
        }
    }

    /**
     * isFrom allows the API call, and id names the view that caused the check. Checks for that
     * same field are skipped. Only the first failing check in the chain sets an error, apart from
     * the both-empty case. Example: a submit with an empty phone and a valid email shows only the
     * phone error. A submit with a valid phone and an email that fails isValidEmail shows the
     * email error and sends nothing.
     */
    private fun isValidate(isFrom: Boolean,id:Int?) {
        // Errors from the last run are cleared first so that only the current failures show.
        layEmailId.isErrorEnabled = false
        layPhoneNumber.isErrorEnabled = false
        val isPhoneNumber = edtPhoneNumber.text.toString().isEmpty()
        val isEmailId = edtEmailId.text.toString().isEmpty()

        // With both fields empty, both errors are set here, because the chain below stops after
        // the phone error.
        if (isPhoneNumber && isEmailId) {
            layPhoneNumber.error = getString(R.string.mobile_number_is_required)
            layEmailId.error = getString(R.string.email_id_required)
        }
        if (isPhoneNumber) {
            layPhoneNumber.error = getString(R.string.mobile_number_is_required)
        } else if (id != R.id.edtPhoneNumber && !Validation.isValidPhoneNumber(edtPhoneNumber.text.toString())) {
            layPhoneNumber.error = getString(R.string.error_enter_valid_mobile)
        } else if (id != R.id.edtEmailId && isEmailId) {
            layEmailId.error = getString(R.string.email_id_required)
        } else if (id != R.id.edtEmailId && !Validation.isValidEmail(edtEmailId.text.toString())) {
            layEmailId.error = getString(R.string.err_emai_id)
        } else if (isFrom) {
            signUpApiCall()
        }
    }

    private fun signUpApiCall() {

        // The dialog stays up until onCompleteResponse or onFailureResponse cancels it.
        DialogUtils.loadingDialog(this@SignupActivity, "Registering..")
        // The fixed platform label, the device name and the stored FCM id are sent along with the
        // phone number and email.
        RestClient.execute(this@SignupActivity, RestClient.endPoint.signup(
                edtPhoneNumber.text.toString(),
                edtEmailId.text.toString(),
                "android",
                Utils.getDeviceName(),
                (Preferences.getString(Preferences.KEY_FCM_ID))),
                this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        // Only a signup response is handled here.
        if (endpoint.equals(Endpoint.signup)) {
            DialogUtils.cancel()
            // A response without a "data" object shows its message and keeps the user on this
            // screen.
            val apiObject = response.optJSONObject("data")
            if (apiObject != null) {
                Utils.saveProfileData(apiObject)
                redirectOtpVerify()
            } else {
                ToastHelper.displayInfo(response.optString("message"))
            }
        }
    }

    private fun redirectOtpVerify() {
        // The phone number travels under a key read from a string resource, so the receiving
        // screen has to read the same resource. finish removes signup from the back stack.
        intent = Intent(this@SignupActivity, VerifyOtpActivity::class.java)
        intent.putExtra(getString(R.string.str_code_sent_via), edtPhoneNumber.text.toString())
        startActivity(intent)
        finish()
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        ToastHelper.displayInfo(error)
        DialogUtils.cancel()
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down half of Enter triggers validation, so one press checks once. Returning
        // false lets the field still handle the key.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            isValidate(false,v?.id)
        }
        return false
    }


    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // this is called for every focus change
        Log.d("TAG",v.toString()+"__"+hasFocus)
        // Gaining focus on any view other than the phone field validates without submitting. When
        // that view is the email field its own checks are skipped, so moving from phone to email
        // checks the phone. Entering the phone field instead hides its error.
        if (hasFocus && v?.id!= R.id.edtPhoneNumber) {
            isValidate(false,v?.id)
        }
        if (hasFocus && v?.id == R.id.edtPhoneNumber) {
            layPhoneNumber.isErrorEnabled = false
        }

    }

}
