/*
 * Holds one login session read from JSON, mapping secure_token to token and created_on to
 * logged_in_time.
 */
package com.veltenia.Model

import org.json.JSONObject

data class LoginStatusModel(var deviceName: String="", var token: String="", var logged_in_time: Long =0) {

    constructor(jsonObject: JSONObject) : this() {
        this.deviceName = jsonObject.optString("device_name")
        this.token = jsonObject.optString("secure_token")
        this.logged_in_time = jsonObject.optLong("created_on")
    }
}
