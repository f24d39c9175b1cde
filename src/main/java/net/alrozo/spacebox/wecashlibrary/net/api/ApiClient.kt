/*
 * Holds one process-wide ApiClient, reached through getInstance, that turns Retrofit service
 * interfaces into working implementations. Headers passed to addHeaders accumulate in a shared
 * map. Each service built by createService gets its own OkHttp client whose interceptor copies
 * that map onto every outgoing request, so headers added later also reach services that already
 * exist. Responses are parsed with Gson and adapted through RxCallAdapters.
 */
package net.alrozo.spacebox.wecashlibrary.net.api

import android.app.Activity
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.ArrayMap
import net.alrozo.spacebox.wecashlibrary.rx.RxCallAdapters
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

open class ApiClient {
    private object SingletonHolder {
        val client = ApiClient()
    }

    private val headers = ArrayMap<String, String>()

    // The system property spacebox.api.url points the app at another server (the stand-in of stubs/server).
    private var baseUrl = System.getProperty("spacebox.api.url", "https://api.service.example/")
    private var overrideBaseUrl: String? = null
    private var enabled = true

    object JsonBodies {
        fun createBody(jsonStr: String): RequestBody =
                RequestBody.create(MediaType.parse("application/json"), jsonStr)
    }

    fun addHeaders(headers: ArrayMap<String, String>) {
        // An empty map returns before taking the lock.
        if (headers.isEmpty()) {
            return
        }
        // Requests read the map on network threads.
        synchronized(this.headers) { this.headers.putAll(headers) }
    }

    fun <T> createService(clazz: Class<T>): T {
        // This local shadows the field; the override, when set, wins over the default URL.
        var baseUrl: String? = if (!TextUtils.isEmpty(overrideBaseUrl)) {
            overrideBaseUrl
        } else {
            baseUrl
        }
        if (TextUtils.isEmpty(baseUrl)) {
            // Reached only when the chosen URL is null or empty; the exception goes to the caller
            // of createService.
            throw IllegalAccessException("baseUrl must not be null or \"\"")
        }
        // Cleared after reading, so an override affects only the next service created.
        overrideBaseUrl = null
        val httpClientBuilder = OkHttpClient().newBuilder()
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        httpClientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
        httpClientBuilder.addInterceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
            // Runs per request. Entries with an empty key or value are skipped. addHeader appends,
            // so a header the request already carries gets a second value rather than being
            // replaced.
            if (!headers.isEmpty()) synchronized(headers) {
                headers.size.let {
                    // The size is read inside the lock, so indexes stay valid while iterating.
                    for (i in 0 until it) {
                        headers.keyAt(i).let { key ->
                            headers.get(key).let { value ->
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    builder.addHeader(key, value)
                                }
                            }
                        }
                    }
                }
            }
            chain.proceed(builder.build())
        }
        // Retrofit rejects a base URL whose path does not end in "/".
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxCallAdapters.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build()).build()
        return retrofit.create(clazz)
    }

    companion object {
        fun getInstance(): ApiClient = SingletonHolder.client

        /**
         * A null activity gives an empty tag; otherwise the tag is the hex hash code, e.g. 255
         * gives "ff".
         */
        fun getActivityTag(activity: Activity?): String = if (activity == null) {
            ""
        } else {
            Integer.toHexString(activity.hashCode())
        }

        /**
         * Same hex hash-code tag as for activities, but the fragment must be non-null.
         */
        fun getFragmentTag(fragment: Fragment): String = Integer.toHexString(fragment.hashCode())
    }
}
