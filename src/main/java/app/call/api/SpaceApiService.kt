/*
 * Retrofit interface whose calls each answer in the ApiResponse envelope. The device and token
 * calls post a request body, the SIP info call also sends the device token as a header, and the
 * SIP key call is a plain GET.
 */
package app.call.api

import app.remote.info.DeviceInfo
import app.remote.info.DeviceInfoRequest
import app.remote.info.SipInfo
import app.remote.info.SipInfoRequest
import app.remote.info.SipKey
import app.remote.info.TokenInfo
import app.remote.info.TokenInfoRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The REST calls that turn a connect code into the device, token and SIP details of a session.
 */
interface SpaceApiService {
    /**
     * Paths are relative, so they resolve against the base URL ApiHolder gives Retrofit.
     */
    @POST("api/v1/device/info")
    fun getDeviceInfo(@Body request: DeviceInfoRequest): Call<ApiResponse<DeviceInfo>>

    @POST("api/v1/device/token")
    fun getToken(@Body request: TokenInfoRequest): Call<ApiResponse<TokenInfo>>

    /**
     * Retrofit leaves the deviceToken header out when the value is null.
     */
    @POST("api/v1/sip/info")
    fun getSipInfo(@Header("deviceToken") deviceToken: String?, @Body request: SipInfoRequest): Call<ApiResponse<SipInfo>>

    /**
     * appVersion is sent as a query parameter.
     */
    @GET("api/v1/sip/key")
    fun getSipKey(@Query("appVersion") appVersion: String): Call<ApiResponse<SipKey>>
}
