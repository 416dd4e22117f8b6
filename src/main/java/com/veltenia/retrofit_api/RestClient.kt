/*
 * Builds Retrofit calls against serverUrl, runs them and reports each outcome to an
 * ApiRequestListener, keyed by endpoint path. execute checks the network on the main thread and
 * shows a dialog when offline. Otherwise post logs the request body and enqueues the call on the
 * default dispatcher. The callback turns the body into JSON and branches on its status and code
 * fields. Status "1" goes through ResponseManager before onCompleteResponse, and every launch
 * shares job, which cancel replaces.
 */
package com.veltenia.retrofit_api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.veltenia.BaseApplication
import com.veltenia.BuildConfig
import com.veltenia.Tools.Debug
import com.veltenia.Tools.DialogUtils
import com.veltenia.Tools.Utils
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RestClient : CoroutineScope {

    val TAG = RestClient::class.java.simpleName
    private var job = Job()

    /**
     * Work launched here starts on the main thread. cancel() stops the work in flight, and later
     * launches run under a new job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Cancels coroutines launched here, including parsing started from callbacks. Calls already
     * enqueued with Retrofit are not cancelled, and their callbacks launch under the new job.
     */
    fun cancel() {
        job.cancel()
        job = Job()
    }

    /**
     * When offline, the listener is never called; only the dialog appears.
     */
    fun <E> execute(context: Context, endPoint: Call<E>, requestListener: ApiRequestListener): Job {
        return launch {
            if (!Utils.isNetworkAvailable(context)) {
                DialogUtils.showInternetDialog(context)
                return@launch
            } else {
                doInBackground(context, endPoint, requestListener)
            }
        }
    }

    /**
     * post only enqueues, so this returns once the call is queued, not when the response arrives.
     */
    private suspend fun <E> doInBackground(context: Context, endPoint: Call<E>,
                                           requestListener: ApiRequestListener): String {

        return withContext(Dispatchers.Default) {
            post(context, endPoint, requestListener)
            return@withContext ""
        }
    }

    /** The server's base URL; tests and the start example point it at the local stand-in. */
    var serverUrl = BuildConfig.SERVER_URL

    /**
     * Each read builds a fresh Endpoint through getEndPoint, so a changed serverUrl takes effect
     * on the next access.
     */
    val endPoint: Endpoint @JvmName("endPoint") get() = getEndPoint()

    /**
     * Each call creates a new OkHttpClient with 20-second connect, write and read timeouts, and a
     * lenient Gson converter.
     */
    fun getEndPoint(): Endpoint {
        val client = OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)

                .build()

        val gson = GsonBuilder()
                .setLenient()
                .create()

        return Retrofit.Builder()
                .client(client)
                .baseUrl(serverUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(Endpoint::class.java)
    }

    internal fun <E> post(context: Context, endPoint: Call<E>, requestListener: ApiRequestListener) {
        System.gc()
        System.runFinalization()
        val url = endPoint.request().url().toString()
        Debug.trace(TAG, url)
        // The endpoint path without the base URL identifies the request in callbacks
        val shortUrl = url.replace(serverUrl, "")

        try {
            // A request without a body makes the !! throw a NullPointerException, which is caught
            // below, so only logging is skipped and the call is still enqueued.
            val body: RequestBody = endPoint.request().body()!!
            val buffer = Buffer()
            body.writeTo(buffer)
            // Reading from the clone leaves the buffer's bytes in place for the second readUtf8.
            Log.e("API REQUEST", "" + buffer.clone().readUtf8())
            Debug.trace(TAG, shortUrl + " > " + buffer.readUtf8())

        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        endPoint.enqueue(object : Callback<E> {
            override fun onResponse(call: Call<E>, response: Response<E>) {
                try {
                    Debug.longTrace(TAG, shortUrl + " > " + response.body())
                    // The body is reserialized with Gson and parsed again, so optString matches
                    // both 1 and "1". A null body serializes to "null", which makes JSONObject
                    // throw and be reported as a failure with the exception message.
                    val data = JSONObject(Gson().toJson(response.body()))
                    // Status "-1" logs the user out and finishes the current activity without
                    // calling the listener.
                    if (data.optString("status") == "-1") {
                        Utils.logOutUser(BaseApplication.appContext)
                        BaseApplication.appActivity.finish()
                        return
                    }
                    // code is checked before status, so code "500" reports a failure even when
                    // status is "1".
                    if (data.optString("code") == "500") {
                        requestListener.onFailureResponse(shortUrl, "Server Error!")
                    } else if (data.optString("status") == "1") {
                        // parse suspends, so it is launched in this scope on the main dispatcher,
                        // and the listener is called back on the main thread.
                        launch {
                            val manager = ResponseManager()
                            val result = manager.parse(context, shortUrl, data)
                            requestListener.onCompleteResponse(shortUrl, result)
                        }
                    } else {
                        val msg = data.optString("message")
                        requestListener.onFailureResponse(shortUrl, msg)

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    requestListener.onFailureResponse(shortUrl, "" + e.message)
                }

            }

            override fun onFailure(call: Call<E>, t: Throwable) {
                // The transport error is only logged; the listener receives the generic text.
                val message = "" + t.message
                Log.e(TAG, message)
                requestListener.onFailureResponse(shortUrl, "Server Error!")
            }
        })

    }

    /**
     * Sends the file under image_key using the file's own name.
     */
    fun getImage_MultipartFile(image_path: String, image_key: String): MultipartBody.Part {
        val file = File(image_path)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return MultipartBody.Part.createFormData(image_key, file.name, requestFile)
    }

    /**
     * Wraps a plain string as a form part with the same media type as the file parts.
     */
    fun getParam_Multipart(str: String): RequestBody {
        return RequestBody.create(MediaType.parse("multipart/form-data"), str)
    }
}
