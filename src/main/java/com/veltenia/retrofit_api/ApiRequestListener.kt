/*
 * Callback contract: each request reports either a JSON object or an error string, tagged with an
 * endpoint string.
 */
package com.veltenia.retrofit_api

import org.json.JSONObject

interface ApiRequestListener {
    fun onCompleteResponse(endpoint: String, response: JSONObject)
    fun onFailureResponse(endpoint: String, error: String)
}
