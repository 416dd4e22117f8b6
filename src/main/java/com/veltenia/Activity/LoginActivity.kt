/*
 * Signs the user in by phone number and password, and also runs the two-step forgot-password flow.
 * All three requests report to one onCompleteResponse, which branches on the endpoint. A login
 * reply saves the profile and password and opens the dashboard. A forgotPassword reply opens the
 * OTP dialog, and a verifyForgotPassword reply closes it. forgotPhone and verifyDialog carry state
 * between these steps; the OTP dialog is only shown after a forgotPassword reply, and by then
 * forgotPhone holds the number.
 */
package com.veltenia.Activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltenia.R
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.ToastHelper
import com.veltenia.Tools.Utils
import com.veltenia.Tools.Validation
import com.veltenia.databinding.ActivityLoginBinding
import com.veltenia.network.WifiUtils
import com.veltenia.retrofit_api.ApiRequestListener
import com.veltenia.retrofit_api.Endpoint
import com.veltenia.retrofit_api.RestClient

import org.json.JSONObject

class LoginActivity : BaseActivity(), ApiRequestListener {
    private lateinit var binding: ActivityLoginBinding
    private var password = ""
    /**
     * Set when the forgot-password request is sent and reused by the verify request.
     */
    private var forgotPhone = ""
    /**
     * Kept so that a successful verify reply can close the dialog; it is replaced each time the
     * dialog is shown.
     */
    private var verifyDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored session skips the form.
        if (Preferences.getString(Preferences.KEY_API_TOKEN).isNotEmpty()) {
            redirectDashboard()
            // Returning before inflation leaves binding unset, which is harmless here because
            // redirectDashboard finishes the activity.
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLogin, R.id.tvLogin -> isValidate()
            R.id.tvSignUp, R.id.newUser -> startActivity(Intent(this, SignupActivity::class.java))
            R.id.tvForgotPass -> showForgotPasswordDialog()
        }
    }

    private fun isValidate() {
        binding.layUsername.isErrorEnabled = false
        binding.layPassword.isErrorEnabled = false
        val phone = binding.edtUsername.text.toString()
        val pass = binding.edtPassword.text.toString()
        // Unlike the sign-up form, both checks run, so both fields can show an error at once; the
        // request is sent only when neither field is empty.
        if (phone.isEmpty()) {
            binding.layUsername.error = getString(R.string.mobile_number_is_required)
        }
        if (pass.isEmpty()) {
            binding.layPassword.error = "Password is required!"
        }
        if (phone.isNotEmpty() && pass.isNotEmpty()) {
            loginApiCall(phone, pass)
        }
    }

    private fun loginApiCall(phone: String, pass: String) {
        // Kept so that it can be stored once the server accepts it.
        password = pass
        DialogUtils.loadingDialog(this, "Please wait...")
        // Sends, along with the credentials, the platform name, the address from
        // WifiUtils.getIPAddress, the stored FCM id and the device name.
        RestClient.execute(
            this, RestClient.endPoint.login(
                phone, pass, "android", WifiUtils.getIPAddress(true),
                Preferences.getString(Preferences.KEY_FCM_ID), Utils.getDeviceName()
            ), this
        )
    }

    private fun showForgotPasswordDialog() {
        val dialog = Dialog(this, R.style.DialogStyle)
        // Reuses the profile-edit layout, switched to a phone keyboard with a mobile-number hint.
        dialog.setContentView(R.layout.dialog_update_profile)
        val edtUptField = dialog.findViewById<TextInputEditText>(R.id.edtUptField)
        val layUptField = dialog.findViewById<TextInputLayout>(R.id.layUptField)
        edtUptField.inputType = InputType.TYPE_CLASS_PHONE
        layUptField.hint = "Enter Mobile Number"
        dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
            if (edtUptField.text.toString().isEmpty()) {
                layUptField.error = getString(R.string.mobile_number_is_required)
            } else {
                // The input dialog closes before the request, so after a failed request the link
                // has to be tapped again.
                dialog.cancel()
                forgotPhone = edtUptField.text.toString()
                DialogUtils.loadingDialog(this, "Please wait...")
                RestClient.execute(this, RestClient.endPoint.forgotPassword(forgotPhone), this)
            }
        }
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Second step of forgot password: the OTP sent to forgotPhone and the new password. The dialog
     * stays open until the server accepts them, so a wrong OTP can be typed again.
     */
    private fun showVerifyForgotPasswordDialog() {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_verify_forgot_password)
        val layOtp = dialog.findViewById<TextInputLayout>(R.id.layOtp)
        val layNewPass = dialog.findViewById<TextInputLayout>(R.id.layNewPass)
        val edtNewPass = dialog.findViewById<TextInputEditText>(R.id.edtNewPass)
        dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
            layOtp.isErrorEnabled = false
            layNewPass.isErrorEnabled = false
            val otp = dialog.findViewById<TextInputEditText>(R.id.edtOtp).text.toString()
            val newPass = edtNewPass.text.toString()
            // The first failure wins: an empty OTP, then an empty new password, then a weak
            // password, which opens the verification dialog instead of setting a field error.
            when {
                otp.isEmpty() -> layOtp.error = getString(R.string.field_required)
                newPass.isEmpty() -> layNewPass.error = "New password is required!"
                !Validation.isValidPassword(newPass) ->
                    Validation.showPasswordVerificationDialog(this, newPass, edtNewPass)
                else -> {
                    DialogUtils.loadingDialog(this, "Please wait...")
                    // forgotPhone is the number typed in the first dialog, because this dialog has
                    // no phone field.
                    RestClient.execute(
                        this, RestClient.endPoint.verifyForgotPassword(forgotPhone, otp, newPass), this
                    )
                }
            }
        }
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.cancel() }
        verifyDialog = dialog
        dialog.show()
    }

    private fun redirectDashboard() {
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }

    override fun onCompleteResponse(endpoint: String, response: JSONObject) {
        // Closed for every endpoint before branching, since all three requests show the same
        // loading dialog.
        DialogUtils.cancel()
        when (endpoint) {
            Endpoint.login -> {
                response.optJSONObject("data")?.let { Utils.saveProfileData(it) }
                // Stored only after the server accepts it, so a rejected attempt never overwrites
                // the saved password.
                Preferences.setString(Preferences.KEY_PASSWORD, password)
                redirectDashboard()
            }
            Endpoint.forgotPassword -> {
                ToastHelper.displayInfo(response.optString("message"))
                showVerifyForgotPasswordDialog()
            }
            Endpoint.verifyForgotPassword -> {
                ToastHelper.displayInfo(response.optString("message"))
                // The user stays on the login screen afterwards and can sign in with the new
                // password.
                verifyDialog?.cancel()
            }
        }
    }

    override fun onFailureResponse(endpoint: String, error: String) {
        // On failure the OTP dialog stays as it was, while the mobile-number dialog has already
        // closed.
        DialogUtils.cancel()
        ToastHelper.displayInfo(error)
    }
}
