/*
 * Gathers app-wide helpers: a connectivity check, Picasso image prefetching, cache-only display
 * with a logo fallback, session state kept in Preferences, MQTT log cleanup, password generation
 * and logout. Profile fields land in Preferences through saveProfileData and are read back by
 * isChild and isInternetMode. logOutUser clears them together with the database and the MQTT
 * connection before sending the user back to LoginActivity.
 */
package com.veltenia.Tools

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.google.firebase.messaging.FirebaseMessaging
import com.veltenia.Activity.LoginActivity
import com.veltenia.BaseApplication
import com.veltenia.BuildConfig
import com.veltenia.R
import com.veltenia.database.DbHelper
import com.veltenia.Tools.Debug.trace
import com.veltenia.Tools.Preferences.KEY_API_EMAIL_ID
import com.veltenia.Tools.Preferences.KEY_API_MOBILE_NO
import com.veltenia.Tools.Preferences.KEY_API_TOKEN
import com.veltenia.Tools.Preferences.KEY_CHANGE_THEME
import com.veltenia.Tools.Preferences.KEY_FIRST_NAME
import com.veltenia.Tools.Preferences.KEY_HAS_SUBSCRIBED
import com.veltenia.Tools.Preferences.KEY_HAS_SUBSCRIPTION
import com.veltenia.Tools.Preferences.KEY_IS_EMAIL_VERIFY
import com.veltenia.Tools.Preferences.KEY_IS_PHONE_VERIFY
import com.veltenia.Tools.Preferences.KEY_IS_REGISTERED
import com.veltenia.Tools.Preferences.KEY_LAST_NAME
import com.veltenia.Tools.Preferences.KEY_PARENT_ID
import com.veltenia.Tools.Preferences.KEY_SUBSCRIPTION_END_DATE
import com.veltenia.Tools.Preferences.KEY_SUBSCRIPTION_START_DATE
import com.veltenia.Tools.Preferences.KEY_USER_ID
import com.veltenia.Tools.Preferences.KEY_USER_NAME
import com.veltenia.network.MqttClient
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.security.SecureRandom

import org.json.JSONObject

object Utils {

    /**
     * On API 23 and later, the result is true only when the active network is cellular, Wi-Fi or
     * Ethernet and the system has validated it; with no active network the capabilities are null
     * and the result is false. Older versions only ask whether the mobile or Wi-Fi network is
     * connected, without any validation check.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (activeNetwork != null) {
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    return true
                }
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    return true
                }
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    && activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    return true
                }
            }

        } else {
            val netInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            val netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (netInfoMobile != null && netInfoMobile.isConnected) {
                return true
            }
            if (netInfo != null && netInfo.isConnected) {
                return true
            }
        }
        return false
    }

    /**
     * Downloads into Picasso's cache without a target, so a later setImageFromUrl can show the
     * image offline; empty URLs are skipped.
     */
    fun fetchImageFromUrl(applianceImage: String) {
        if (applianceImage.isNotEmpty())
            Picasso.get().load(applianceImage).fetch()
    }

    fun fetchImageFromUrl(applianceImage: String, width: Int, height: Int) {
        if (applianceImage.isNotEmpty())
            Picasso.get().load(applianceImage).resize(width, height).fetch()
    }

    /**
     * NetworkPolicy.OFFLINE reads only from Picasso's caches, so the image appears only if it was
     * fetched before; otherwise the error drawable from getLogo is shown. An empty URL shows that
     * logo at 100 by 100 pixels.
     */
    fun setImageFromUrl(applianceImage: String, imageView: ImageView) {
        if (applianceImage.isEmpty()) {
            Picasso.get().load(getLogo()).resize(100, 100).into(imageView)
        } else {
            Picasso.get().load(applianceImage)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .error(getLogo())
                .into(imageView)
        }
    }

    /**
     * Does the same cache-only load as the two-argument version, resized to width by height; the
     * empty-URL logo stays at 100 by 100.
     */
    fun setImageFromUrl(applianceImage: String, imageView: ImageView, width: Int, height: Int) {
        if (applianceImage.isEmpty()) {
            Picasso.get().load(getLogo()).resize(100, 100).into(imageView)
        } else {
            Picasso.get().load(applianceImage)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .error(getLogo())
                .resize(width, height)
                .into(imageView)
        }
    }

    /**
     * Supplies the placeholder and error drawable for both setImageFromUrl versions.
     */
    fun getLogo(): Int {
        return if (Preferences.getInt(KEY_CHANGE_THEME, ThemeUtils.THEME_DEFAULT) == ThemeUtils.THEME_BLACK) {
            R.drawable.oob_app_logo
        } else {
            R.drawable.oob_app_logo
        }
    }

    /**
     * Resolves a drawable by its resource name; getIdentifier returns 0 when no drawable has that
     * name.
     */
    fun getImageFromDrawable(item_image: String?): Int {
        return BaseApplication.appContext.resources.getIdentifier(
            item_image, "drawable",
            BaseApplication.appContext.packageName
        )
    }

    fun startAnimation(view: View, anim: Int) {
        view.startAnimation(AnimationUtils.loadAnimation(BaseApplication.appContext, anim))
    }

    /**
     * Returns only the first five characters of the device's ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    fun getUDID(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).substring(0, 5)
    }

    /**
     * Walks a two-level tree under MqttConnection, deleting each file in every subfolder, then the
     * subfolder, then the root, since File.delete removes a directory only once it is empty. Any
     * exception, such as one from a null listing, is caught, printed and traced, and whatever was
     * not yet deleted stays.
     */
    fun deleteMqttLog() {
        try {
            val deletePath =
                "${Environment.getExternalStorageDirectory()}/Android/data/${BaseApplication.appContext.packageName}/files/MqttConnection"
            trace(deletePath)
            val file = File(deletePath)
            if (file.length() > 0) {
                file.list().forEach {
                    val month = File("$deletePath/$it")
                    trace(file.path)
                    month.list().forEach { day ->
                        trace("$deletePath/$it/$day")
                        File("$deletePath/$it/$day").delete()
                    }
                    month.delete()
                }
                trace("Mqtt File deleted ${file.delete()}")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            trace("Mqtt File not deleted")
        }
    }

    /**
     * Returns true until KEY_FIRST_LOAD_API is stored as true, and again after logOutUser clears
     * all preferences.
     */
    fun isFirstSetup() = !Preferences.getBool(Preferences.KEY_FIRST_LOAD_API, false)

    fun stopAnimation(view: View) {
        view.clearAnimation()
        view.animate().cancel()
    }

    /**
     * An unset mode counts as internet mode, as does the value "2"; any other stored value gives
     * false.
     */
    fun isInternetMode() =
        TextUtils.isEmpty(Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE)) ||
                Preferences.getString(Preferences.KEY_DATA_TRANSFER_MODE) == "2"


    /**
     * Compares the stored user id with the parent id. saveProfileData writes a user's own id as
     * parent when parent_id is "0", so such users read false. When the ids differ it also shows a
     * toast before returning true, and two empty ids after logout compare equal and give false.
     */
    fun isChild(): Boolean {
        return if (Preferences.getString(Preferences.KEY_USER_ID) != Preferences.getString(Preferences.KEY_PARENT_ID)) {
            ToastHelper.displayInfo("Oops!,You are child user")
            true
        } else {
            false
        }
    }

    /**
     * Copies one profile JSON object into Preferences. optString yields the empty string for
     * missing fields, so each absent field overwrites its stored value with an empty string. The
     * token is the exception: it is written only when present and otherwise the saved one is kept.
     */
    fun saveProfileData(data: JSONObject) {
        Preferences.setString(KEY_USER_ID, data.optString("id"))
        Preferences.setString(KEY_FIRST_NAME, data.optString("first_name"))
        Preferences.setString(KEY_LAST_NAME, data.optString("last_name"))
        // With both name fields missing, the stored user name is a single space.
        Preferences.setString(KEY_USER_NAME, data.optString("first_name") + " " + data.optString("last_name"))

        // For example, id "12" with parent_id "0" stores parent 12, while parent_id "7" stores 7.
        if (data.optString("parent_id") == "0") Preferences.setString(KEY_PARENT_ID, data.optString("id"))
        else Preferences.setString(KEY_PARENT_ID, data.optString("parent_id"))

        if (data.has("token"))
            Preferences.setString(KEY_API_TOKEN, data.optString("token"))

        Preferences.setString(KEY_API_MOBILE_NO, data.optString("phone_number"))
        Preferences.setString(KEY_IS_PHONE_VERIFY, data.optString("is_phone_verified"))
        Preferences.setString(KEY_API_EMAIL_ID, data.optString("email_id"))
        Preferences.setString(KEY_IS_EMAIL_VERIFY, data.optString("is_email_verified"))

        Preferences.setString(KEY_IS_REGISTERED, data.optString("is_registered"))
        Preferences.setString(KEY_HAS_SUBSCRIPTION, data.optString("has_subscription"))
        Preferences.setString(KEY_HAS_SUBSCRIBED, data.optString("has_subscribed"))
        Preferences.setString(KEY_SUBSCRIPTION_START_DATE, data.optString("subscription_date"))
        Preferences.setString(KEY_SUBSCRIPTION_END_DATE, data.optString("subscription_end_date"))

    }

    /**
     * Produces MANUFACTURER(MODEL), with no space between the two.
     */
    fun getDeviceName() = "${Build.MANUFACTURER}(${Build.MODEL})"

    /**
     * Draws length distinct characters from a SecureRandom shuffle of the 71 allowed characters,
     * so no character repeats. length must lie between 0 and 71, or substring throws.
     */
    fun generatePassword(length: Int): String {
        val upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val lowerCaseLetters = upperCaseLetters.toLowerCase()
        val numbers = "0123456789"
        val specialCharacters = "@#\$%^&+=_"

        val allowedChars = "$numbers$upperCaseLetters$lowerCaseLetters$specialCharacters"

        val password: StringBuilder = StringBuilder(length)
        password.append(allowedChars.toMutableList().apply { shuffle(SecureRandom()) }.joinToString("").substring(0, length))

        // retry until the shuffled characters satisfy the password rules
        if (!Validation.isValidPassword(password)) return generatePassword(length)

        return password.toString()
    }

    /**
     * Requests the Firebase messaging token asynchronously and stores it once the task succeeds; a
     * failed request leaves any earlier value in place.
     */
    fun fetchFcmId() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful)
                Preferences.setString(Preferences.KEY_FCM_ID, it.result!!)
        }
    }

    /**
     * Returns true only when this build's application id equals the literal package name.
     */
    fun isElevatorApp() = BuildConfig.APPLICATION_ID == "com.veltenia"


    /**
     * Wipes preferences, the local database and the MQTT connection before opening LoginActivity.
     * CLEAR_TASK with NEW_TASK drops the existing back stack, and NEW_TASK also lets a
     * non-activity context start the activity.
     */
    fun logOutUser(context: Context) {
        Preferences.deleteAllPreferences()
        context.deleteDatabase(DbHelper.DB_NAME)
        MqttClient.stopMqtt()
        Intent(context, LoginActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        }
    }

}
