/*
 * Stores the data from a successful API response and returns that response unchanged. For the
 * device-list endpoint it writes each device and lift entry to the local database and prefetches
 * each device's images. RestClient calls parse from its response callback with the URL stripped of
 * the base URL, so the endpoint check compares that short path.
 */
package com.veltenia.retrofit_api

import android.content.Context
import com.veltenia.BaseApplication
import com.veltenia.Model.DeviceListModel
import com.veltenia.Model.LiftButtonModel
import com.veltenia.Tools.Preferences
import com.veltenia.Tools.Utils
import com.veltenia.database.DbOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ResponseManager {

    /**
     * Each ResponseManager opens its own DbOperation on the application context, and RestClient
     * creates a new manager for every successful response.
     */
    var db = DbOperation(BaseApplication.appContext)
    lateinit var active_devices: StringBuilder

    /**
     * Runs on the IO dispatcher because the inserts and image fetches block. Any endpoint other
     * than getDeviceList skips all storage.
     */
    suspend fun parse(mContext: Context, endpoint: String, response: JSONObject): JSONObject {

        return withContext(Dispatchers.IO) {
            if (endpoint == Endpoint.getDeviceList) {
                val data = response.optJSONObject("data")
                // optLong yields 0 when latest_date is absent, so a missing field overwrites the
                // stored value with 0.
                Preferences.setLong(Preferences.KEY_LATEST_DATE, response.optLong("latest_date"))
                // These three base values are passed to every DeviceListModel together with its
                // item.
                val room_image_url = response.optString("room_image_url")
                val category_image_url = response.optString("category_image_url")
                val distributor_image_url = response.optString("distributor_image_url")
                val deviceArray = data.optJSONArray("device_data")
                for (i in 0 until deviceArray.length()) {
                    val item = deviceArray.optJSONObject(i)
                    val model = DeviceListModel(item, room_image_url, category_image_url, distributor_image_url)
                    db.insert(DbOperation.DEVICE_TABLE, model.contentValues)
                    // The room image is requested at 480 by 320, while the other two use
                    // fetchImageFromUrl's default size.
                    Utils.fetchImageFromUrl(model.room_image, 480, 320)
                    Utils.fetchImageFromUrl(model.category_image)
                    Utils.fetchImageFromUrl(model.distributor_logo)
                }

                // Lift entries are only stored and have no images to fetch.
                val liftArray = data.optJSONArray("lift_data")
                for (i in 0 until liftArray.length()) {
                    val item = liftArray.optJSONObject(i)
                    val model = LiftButtonModel(item)
                    db.insert(DbOperation.LIFT_TABLE, model.contentValues)
                }
            }

            return@withContext response
        }
    }
}
