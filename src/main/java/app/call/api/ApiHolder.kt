/*
 * A single holder for network access: one OkHttpClient, created on first use, serves both the
 * Retrofit REST service and every WebSocket client made by create. The service getter rebuilds the
 * Retrofit service whenever the configured base URL changes and otherwise returns the cached one.
 */
package app.call.api

import app.remote.network.SpaceApiClient
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the REST service and makes the desk server's WebSocket clients.
 */
object ApiHolder {
    /**
     * The REST server; the system property "remoteplugin.api.url" points the app at another one.
     */
    const val API_URL_SETTING = "remoteplugin.api.url"
    /**
     * Used when the system property is unset.
     */
    private const val API_URL = "https://cooperation-prd.example/"

    private val okHttpClient by lazy { OkHttpClient() }
    private var serviceUrl: String? = null
    private var cachedService: SpaceApiService? = null

    val service: SpaceApiService
        /**
         * Synchronized so that serviceUrl and cachedService are always updated together.
         */
        @Synchronized get() {
            // Read on every access, so setting the property at runtime takes effect on the next
            // access; Retrofit requires the URL to end in '/'.
            val url = System.getProperty(API_URL_SETTING, API_URL)
            if (url != serviceUrl || cachedService == null) {
                cachedService = Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SpaceApiService::class.java)
                serviceUrl = url
            }
            return cachedService!!
        }

    /**
     * Each call makes a new client bound to the given scope, sharing the one OkHttpClient.
     */
    fun create(scope: CoroutineScope): SpaceApiClient = SpaceApiClient(scope, okHttpClient)
}
