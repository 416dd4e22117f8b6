/*
 * Stores and reads app settings and the signed-in user's profile as key-value pairs in one private
 * SharedPreferences file, reached through the application context. Writers use apply(), so the
 * in-memory values change at once while the disk write happens in the background. Readers
 * substitute defaults for missing keys.
 */
package com.veltenia.Tools

import android.content.Context
import android.content.SharedPreferences

import com.veltenia.BaseApplication

object Preferences {

    private const val PREFS_NAME = "com.oob_elevator"
    const val KEY_API_MOBILE_NO = "key_api_mobile_no"
    const val KEY_API_EMAIL_ID = "key_api_email_id"
    const val KEY_DATA_TRANSFER_MODE = "key_data_transfer_mode"
    const val KEY_API_TOKEN = "key_token"
    const val KEY_DEVELOPER_MODE = "key_developer_mode"
    const val KEY_IS_FULL_ACCESS = "key_is_full_access"

    const val KEY_USER_ID = "key_user_id"
    const val KEY_FIRST_NAME = "key_firstname"
    const val KEY_LAST_NAME = "key_lastname"
    const val KEY_USER_NAME = "key_username"
    const val KEY_PARENT_ID = "key_parent_id"

    const val KEY_IS_PHONE_VERIFY = "key_is_phone_verify"
    const val KEY_IS_EMAIL_VERIFY = "key_is_email_verify"
    const val KEY_IS_LOGIN_VERIFY = "key_is_login_verify"

    const val KEY_FCM_ID = "key_fcm_id"
    const val KEY_PASSWORD = "key_password"
    const val KEY_ISRECTANGLE = "KEY_is_change"
    const val KEY_IS_OWNER = "key_is_owner"
    const val KEY_IS_REGISTERED = "key_is_registered"
    const val KEY_HAS_SUBSCRIPTION = "key_has_subscription"
    const val KEY_HAS_SUBSCRIBED = "key_has_subscribed"
    const val KEY_SUBSCRIPTION_START_DATE = "key_subscription_start_date"
    const val KEY_SUBSCRIPTION_END_DATE = "key_subscription_end_date"

    const val KEY_LATEST_DATE = "key_latest_date"
    const val KEY_CHANGE_THEME = "key_change_theme"
    const val KEY_FIRST_LOAD_API = "key_first_load_api"

    private fun get(): SharedPreferences {
        // Every key lives in this one file, which deleteAllPreferences wipes as a whole.
        return BaseApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }


    /**
     * A null value removes the key under SharedPreferences rules, so a later getString returns the
     * empty string.
     */
    fun setString(key: String?, value: String?) {
        val editor = get().edit()

        editor.putString(key, value)
        editor.apply()
    }

    fun setInt(key: String?, value: Int) {
        val editor = get().edit()
        editor.putInt(key, value)
        editor.apply()
    }


    fun setLong(key: String, value: Long) {
        get().edit().putLong(key, value).apply()
    }

    fun setBool(key: String?, value: Boolean) {
        get().edit().putBoolean(key, value).apply()
    }

    /**
     * Missing keys come back as the empty string, so callers never see null here.
     */
    fun getString(key: String): String {
        return get().getString(key, "")!!
    }

    /**
     * Maps a stored -1 to 0 and otherwise returns the stored value or defaultValue. For example,
     * stored -1 gives 0 and stored 3 gives 3; a missing key with default 5 gives 5, but with
     * default -1 it gives 0.
     */
    fun getInt(key: String?, defaultValue: Int): Int {
        return if (get().getInt(key, defaultValue) == -1)
            0
        else get().getInt(key, defaultValue)
    }

    /**
     * Missing keys and a stored -1 both read as 0.
     */
    fun getLong(key: String): Long {
        return if (get().getLong(key, 0) == -1L)
            0
        else get().getLong(key, 0)
    }

    fun getBool(key: String?, default_value: Boolean): Boolean {
        return get().getBoolean(key, default_value)
    }

    /**
     * Removes one key, so the getters then fall back to their defaults.
     */
    fun deleteSharedPreferences(key: String?) {
        get().edit().remove(key).apply()}

    /**
     * Clears every key, including the token and the profile fields written by
     * Utils.saveProfileData; Utils.logOutUser relies on this to end the session.
     */
    fun deleteAllPreferences(){
        get().edit().clear().apply()}

}
