/*
 * Declares the backend's HTTP API for Retrofit. Every method is a form-url-encoded POST whose
 * @Field parameters become body pairs, and each returns an unexecuted Call<JsonObject> parsed by
 * Gson. Paths are the companion's relative constants, so a Retrofit instance built on a base URL
 * turns this interface into a client. The four account-entry calls (login, signup and the two
 * password-reset steps) carry no token. Every other call sends the token in a request header named
 * token, along with user_id and parent_id fields.
 */
package com.veltenia.retrofit_api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface Endpoint {

    @FormUrlEncoded
    @POST(login)
    fun login(
        @Field("phone_number") username: String,
        @Field("password") password: String,
        @Field("os_type") os_type: String,
        @Field("ip_address") ip_address: String,
        @Field("fcm_id") fcm_id: String,
        @Field("device_name") device_name: String
    ): Call<JsonObject>

    /**
     * signup sends no password field. Like every method here, it returns a Call that does nothing
     * until execute or enqueue. A Call can run only once, so a retry needs clone().
     */
    @FormUrlEncoded
    @POST(signup)
    fun signup(
        @Field("phone_number") phone_number: String,
        @Field("email_id") email_id: String,
        @Field("os_type") os_type: String,
        @Field("device_name") device_name: String,
        @Field("fcm_id") fcm_id: String
    ): Call<JsonObject>

    /**
     * Password reset takes two calls: forgotPassword with only the phone number, then
     * verifyForgotPassword with that number, an otp and the new password.
     */
    @FormUrlEncoded
    @POST(forgotPassword)
    fun forgotPassword(
        @Field("phone_number") phone_number: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(verifyForgotPassword)
    fun verifyForgotPassword(
        @Field("phone_number") phone_number: String,
        @Field("otp") otp: String,
        @Field("new_password") new_password: String
    ): Call<JsonObject>

    /**
     * Non-string fields are sent via toString, so a latest_date of 0 is encoded as latest_date=0.
     */
    @FormUrlEncoded
    @POST(getDeviceList)
    fun getDeviceList(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("latest_date") latest_date: Long,
        @Field("package_name") package_name: String
    ): Call<JsonObject>

    /**
     * check_barcode, device_scan and verify_barcode all send qr_code with the same identity
     * fields. device_scan adds an Int room_id, and each posts to its own devices/ path.
     */
    @FormUrlEncoded
    @POST(check_barcode)
    fun check_barcode(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("qr_code") qr_code: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(device_scan)
    fun device_scan(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("qr_code") qr_code: String,
        @Field("room_id") room_id: Int
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(verify_barcode)
    fun verify_barcode(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("qr_code") qr_code: String
    ): Call<JsonObject>

    /**
     * Every field is required by the Kotlin signature, so a caller changing only one value must
     * still pass all the others.
     */
    @FormUrlEncoded
    @POST(updateUserProfile)
    fun updateUserProfile(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("first_name") first_name: String,
        @Field("last_name") last_name: String,
        @Field("email_id") email_id: String,
        @Field("phone_number") phone_number: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(getProfile)
    fun getProfile(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String
    ): Call<JsonObject>

    /**
     * is_accepted_terms is an Int and terms_date a Long; both travel as decimal text, for example
     * is_accepted_terms=1.
     */
    @FormUrlEncoded
    @POST(create_account)
    fun create_account(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("first_name") first_name: String,
        @Field("last_name") last_name: String,
        @Field("password") password: String,
        @Field("is_accepted_terms") is_accepted_terms: Int,
        @Field("terms_date") terms_date: Long
    ): Call<JsonObject>

    /**
     * The three OTP checks take identical parameters and differ only in path. Choosing the method
     * is therefore the only thing that selects which check runs.
     */
    @FormUrlEncoded
    @POST(sms_otp_verify)
    fun sms_otp_verify(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("otp") otp: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(email_otp_verify)
    fun email_otp_verify(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("otp") otp: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(login_otp_verify)
    fun login_otp_verify(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("otp") otp: String
    ): Call<JsonObject>

    /**
     * Email and phone changes each form a pair of calls with the same shape: send_email_otp with
     * changeEmailId, and send_phone_otp with changePhoneNumber. Nothing here enforces the order
     * between them.
     */
    @FormUrlEncoded
    @POST(send_email_otp)
    fun send_email_otp(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("email") email: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(changeEmailId)
    fun changeEmailId(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("email") email: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(send_phone_otp)
    fun send_phone_otp(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("phone_number") phone_number: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(changePhoneNumber)
    fun changePhoneNumber(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("phone_number") phone_number: String
    ): Call<JsonObject>

    /**
     * Both old and new passwords travel as form fields in the body, while only the token goes in a
     * header.
     */
    @FormUrlEncoded
    @POST(changePassword)
    fun changePassword(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("old_password") old_password: String,
        @Field("new_password") new_password: String
    ): Call<JsonObject>

    /**
     * login_device_list posts to activity_status/get_list, the one path outside global_users and
     * devices.
     */
    @FormUrlEncoded
    @POST(login_device_list)
    fun login_device_list(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String
    ): Call<JsonObject>

    /**
     * logout_device targets global_users/logout, and logout_all_devices targets
     * global_users/all_device_logout. Both send only the identity fields.
     */
    @FormUrlEncoded
    @POST(logout_device)
    fun logout_device(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(logout_all_devices)
    fun logout_all_devices(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String
    ): Call<JsonObject>

    /**
     * updateDeviceName takes id as Int, while update_lift_name takes it as String. Both produce
     * the same text, for example id=5.
     */
    @FormUrlEncoded
    @POST(updateDeviceName)
    fun updateDeviceName(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("id") id: Int,
        @Field("name") name: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(update_lift_name)
    fun update_lift_name(
        @Header("token") token: String,
        @Field("user_id") user_id: String,
        @Field("parent_id") parent_id: String,
        @Field("id") id: String,
        @Field("name") name: String
    ): Call<JsonObject>

    /**
     * Annotation arguments must be compile-time constants, so the paths live here as const val. A
     * constant may share its name with the method that uses it, and editing a constant moves that
     * call.
     */
    companion object {
        // No annotation here uses this value. Retrofit rejects a base URL without a trailing
        // slash. The paths below have no leading slash, so they are appended after apis/.
        const val SERVER_URL            = "https://server.example/apis/"

        const val login                 = "global_users/login"
        const val signup                = "global_users/sign_up"
        const val create_account        = "global_users/create_account"
        const val sms_otp_verify        = "global_users/sms_otp_verify"
        const val login_otp_verify      = "global_users/login_otp_verify"
        const val email_otp_verify      = "global_users/email_otp_verify"
        const val send_email_otp        = "global_users/send_email_otp"
        const val changeEmailId         = "global_users/change_email_id"
        const val send_phone_otp        = "global_users/send_phone_otp"
        const val changePhoneNumber     = "global_users/change_phone_number"
        const val changePassword        = "global_users/change_password"
        const val logout_device         = "global_users/logout"
        const val login_device_list     = "activity_status/get_list"
        const val logout_all_devices    = "global_users/all_device_logout"
        const val forgotPassword        = "global_users/forgot_password"
        const val verifyForgotPassword  = "global_users/verify_forgot_password"
        const val verify_barcode        = "devices/verify"
        const val device_scan           = "devices/scan"
        const val check_barcode         = "devices/check"
        const val updateUserProfile     = "global_users/update_profile"
        const val getProfile            = "global_users/get_profile"
        const val getDeviceList         = "devices/get_list"
        const val updateDeviceName      = "devices/update_device_name"
        // A device-name update posts to devices/update_device_name, while a lift-button name
        // update posts here.
        const val update_lift_name      = "devices/update_lift_button_name"

    }
}
