/*
 * Collects the new user's names and password, validates them on the sign-up tap and sends
 * create_account with the stored token, user id and parent id. On success the returned profile and
 * the password are saved and the dashboard opens with the earlier screens cleared. On failure the
 * loading dialog closes and the server's error is shown as a toast.
 */
package com.veltenia.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.Tools.Validation
import com.veltenia.databinding.ActivityCreateProfileBinding
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

class CreateProfileActivity : BaseActivity(), ApiRequestListener {
    private lateinit var binding: ActivityCreateProfileBinding
    /**
     * Set just before the request, so onCompleteResponse stores the password that was sent even if
     * the form changes meanwhile.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The icon and the label run the same validation.
            R.id.ivSignup, R.id.tvSignUp -> isValidate()
        }
    }

    /**
     * The checks run in order and the first failure wins, so only one field shows an error.
     */
    private fun isValidate() {
        binding.layFirstName.isErrorEnabled = false
        binding.layLastName.isErrorEnabled = false
        binding.layPassword.isErrorEnabled = false
        binding.layConfPass.isErrorEnabled = false
        val firstName = binding.edtFirstName.text.toString()
        val lastName = binding.edtLastName.text.toString()
        val pass = binding.edtPassword.text.toString()
        val confPass = binding.edtConfPass.text.toString()
        // For example, an empty last name together with an empty password shows only the last-name
        // error.
        when {
            firstName.isEmpty() -> binding.layFirstName.error = "First name is required!"
            lastName.isEmpty() -> binding.layLastName.error = "Last name is required!"
            pass.isEmpty() -> binding.layPassword.error = "Password is required!"
            // A weak password opens the verification dialog instead of setting a field error.
            !Validation.isValidPassword(pass) ->
                Validation.showPasswordVerificationDialog(this, pass, binding.edtPassword)
            confPass.isEmpty() ->
                binding.layConfPass.error = getString(R.string.confirm_password_required)
            confPass != pass ->
                binding.layConfPass.error = getString(R.string.confirm_password_not_same_as_new_password)
            !binding.ckTermsNdConditions.isChecked ->
                ToastHelper.displayInfo("Please accept the terms and conditions")
            else -> createAccountApiCall(firstName, lastName, pass)
        }
    }

    private fun createAccountApiCall(firstName: String, lastName: String, pass: String) {
        password = pass
        DialogUtils.loadingDialog(this, "Please wait...")
        RestClient.execute(
            this, RestClient.endPoint.create_account(
                Preferences.getString(Preferences.KEY_API_TOKEN),
                Preferences.getString(Preferences.KEY_USER_ID),
                Preferences.getString(Preferences.KEY_PARENT_ID),
                firstName, lastName, pass, 1, System.currentTimeMillis() / 1000
            ), this
        )
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        // Other endpoints are ignored, so on success the loading dialog is closed only for
        // create_account.
        if (endpoint == Endpoint.create_account) {
            DialogUtils.cancel()
            // A reply without a data object saves no profile but still goes on to the dashboard.
            response.optJSONObject("data")?.let { Utils.saveProfileData(it) }
            Preferences.setString(Preferences.KEY_PASSWORD, password)
            startActivity(Intent(this, DashboardActivity::class.java).putExtra("fromSignup", true))
            // finishAffinity closes the sign-up screens below as well, so back from the dashboard
            // does not return to this form.
            finishAffinity()
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
    }
}
