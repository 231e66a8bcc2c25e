/*
 * Builds the connection parameters for a deeplink wake-up by chaining blocking network calls
 * through ApiHolder.service. It first gets a device number, then a device token, then the SIP
 * account, then the SIP cipher key. Each step stores its result in the tokenInfo, sipInfo or
 * sipKey fields, and generateConnectParams reads those fields afterwards to decide whether to
 * build a Connection. securityManager must be assigned in generateConnectParams before any request
 * method runs, because every step encrypts or decrypts with it. Failing steps go to handleError,
 * which logs the message, shows a toast and may close the hosting Activity.
 */
package deeplink.awake

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.vivo.remoteplugin.MainApplication
import com.vivo.remoteplugin.R
import app.message.Payload
import app.call.Connection
import app.call.api.ApiHolder
import app.remote.info.DeviceInfoRequest
import app.remote.info.SessionExpiredEvent
import app.remote.info.SipInfo
import app.remote.info.SipInfoRequest
import app.remote.info.SipKey
import app.remote.info.TokenInfo
import app.remote.info.TokenInfoRequest
import app.display.metrics.ToastUtils
import app.util.SystemUtil
import com.vivo.seckeysdk.SecurityKeyCipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import vivo.util.VLog

/**
 * mConnectionCode is sent AES-encrypted to the token endpoint, and it is also passed unencrypted
 * to the built Connection.
 */
class MsgDeeplinkAwakeHandler(
    private val mConnectionCode: String
) : Payload {

    /**
     * Assigned only in generateConnectParams, so calling any request method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var securityManager: SecurityKeyCipher
    /**
     * These start as empty objects and are replaced or filled only on success, so a failed step
     * leaves empty values for the final checks in generateConnectParams.
     */
    private var tokenInfo: TokenInfo = TokenInfo()
    private var sipInfo: SipInfo = SipInfo()
    private var sipKey: SipKey = SipKey()

    private val TAG = "MsgDeeplinkAwakeHandler"
    /**
     * Set at the start of generateConnectParams; requestSipKey reads it for the app version and
     * handleError checks it for an Activity.
     */
    private var mContext: Context? = null

    /**
     * 获取设备号入参
     */
    private fun requestDeviceNo(): String? {
        // The VAID is encrypted before it is sent, so the server gets ciphertext rather than the
        // raw identifier.
        val vaidEncrypt = SystemUtil.getVaid()
        val encrypt = this.securityManager.aesEncryptData(vaidEncrypt.toByteArray(Charsets.UTF_8))
        val deviceInfoRequest = DeviceInfoRequest(2, encrypt, android.os.Build.MODEL)
        try {
            val apiService = ApiHolder.service
            val deviceInfoResponse = apiService.getDeviceInfo(deviceInfoRequest).execute().body()
            VLog.d(TAG, "getDeviceInfo=$deviceInfoResponse")
            // The result is the device number only when the body is present and its code is 0;
            // every other case, including a thrown exception, reports an error and returns null.
            return if (deviceInfoResponse != null && deviceInfoResponse.code == 0) {
                deviceInfoResponse.data.deviceNo
            } else {
                // An empty or missing server message falls back to a localized resource string.
                val errorMsg = if (TextUtils.isEmpty(deviceInfoResponse?.msg)) {
                    MainApplication.getApp().getString(R.string.get_device_info_failed)
                } else deviceInfoResponse?.msg
                handleError(errorMsg)
                null
            }
        } catch (e: Exception) {
            handleError(e.message)
            return null
        }
    }

    /**
     * 注册token接口
     * @param deviceNo 设备号
     */
    private fun requestToken(deviceNo: String) {
        // The connection code is encrypted with the same cipher before it goes into the token
        // request.
        val encrypt = this.securityManager.aesEncryptData(this.mConnectionCode.toByteArray(Charsets.UTF_8))
        val tokenRequest = TokenInfoRequest(encrypt, deviceNo)
        try {
            val apiService2 = ApiHolder.service
            val tokenResponse = apiService2.getToken(tokenRequest).execute().body()
            VLog.d(TAG, "getTokenInfo=$tokenResponse")
            if (tokenResponse != null && tokenResponse.code == 0) {
                tokenInfo = tokenResponse.data
            } else {
                val errorMsg = if (TextUtils.isEmpty(tokenResponse?.msg)) {
                    MainApplication.getApp().getString(R.string.get_device_token_failed)
                } else tokenResponse?.msg

                // && binds tighter than ||, so the event is posted only for codes 3001 or 3002
                // (CODE_TIME_OUT and CODE_INVALID), and the error is still reported after that.
                if (tokenResponse != null && tokenResponse.code == 3001 || tokenResponse != null && tokenResponse.code == 3002) {
                    EventBus.getDefault().post(SessionExpiredEvent())
                }
                handleError(errorMsg)
            }
        } catch (e: Exception) {
            handleError(e.message)
        }
    }

    @WorkerThread
    override fun generateConnectParams(context: Context): Connection? {
        try {
            // Assigned first so that handleError can close an Activity even when the cipher setup
            // or a later step fails.
            mContext = context
            this.securityManager = SecurityKeyCipher.getInstance(
                context, "AAAAgQAAAACLg9VSAAEAAAAEDmZvckNvbnN0cnVjdG9yFWNvbS52aXZvLnJlbW90ZXBsdWdpbhBvZFBCOFRsTGJxM2M2TmFFCUVuZm9yY2luZy17InByb3RlY3Rpb25UaHJlYWRNb2RlIjoxLCJzZWN1cml0eU1vZGUiOjI1Mn0A"
            )
            // A null result becomes "", so the emptiness checks and setDeviceNo always get a
            // non-null string.
            val deviceNo = requestDeviceNo() ?: ""
            if (!TextUtils.isEmpty(deviceNo)) {
                requestToken(deviceNo)
            }
            // Without a device token the SIP info request is skipped, and sipInfo stays at
            // whatever it held before.
            if (!TextUtils.isEmpty(tokenInfo.deviceToken)) {
                requestSipInfo(tokenInfo.deviceToken, deviceNo)
            }
            // Runs even when the earlier steps failed. The device token, SIP account and SIP
            // cipher key decide the null result, so a failed key request yields no connection.
            requestSipKey()
            // For example, if a token and SIP account are present but the cipher key is empty, the
            // method returns null without building anything.
            if (TextUtils.isEmpty(tokenInfo.deviceToken) || TextUtils.isEmpty(sipInfo.sipAccount) ||
                TextUtils.isEmpty(sipKey.cipherKey)
            ) {
                return null
            }
            return Connection.INSTANCE.newBuilder().apply {
                setConnectionCode(mConnectionCode)
                setDeviceNo(deviceNo)
                setDeviceToken(tokenInfo.deviceToken)
                setTargetNo(tokenInfo.targetDeviceNo)
                // Qualified: inside apply the builder's own sipInfo and sipKey fields would win.
                setSipInfo(this@MsgDeeplinkAwakeHandler.sipInfo)
                setSipKey(this@MsgDeeplinkAwakeHandler.sipKey)
            }.build()
        } catch (e: Exception) {
            // Exceptions caught here, for example from getInstance or build, are only logged; no
            // toast is shown and no Activity is finished.
            VLog.e(TAG, "query number failed: ${e.message}", e)
        }
        return null
    }

    /**
     * The device token goes with the call separately from the request body, which carries only the
     * device number.
     */
    private fun requestSipInfo(deviceToken: String?, deviceNo: String) {
        val sipInfoRequest = SipInfoRequest(2, deviceNo)
        try {
            val apiService2 = ApiHolder.service
            val body = apiService2.getSipInfo(deviceToken, sipInfoRequest).execute().body()
            VLog.d(TAG, "getSipInfo=$body")
            when {
                body != null && body.code == 0 -> {
                    sipInfo = body.data
                    val decrypt =
                        this.securityManager.aesDecryptData(body.data.sipPassword)
                    sipInfo.sipPassword = String(decrypt)
                }
                else -> {
                    handleError(
                        if (TextUtils.isEmpty(body?.msg)) MainApplication.getApp().getString(R.string.get_sip_info_failed)
                        else body?.msg
                    )
                }
            }
        } catch (e: Exception) {
            handleError(e.message)
        }
    }

    private fun requestSipKey() {
        try {
            val apiService2 = ApiHolder.service
            // Reads mContext, so this relies on generateConnectParams having set it.
            val appVersion = SystemUtil.getApplicationVersion(mContext)
            val apiService = apiService2.getSipKey(appVersion)
            val body = apiService.execute().body()
            VLog.d(TAG, "getSipKey=" + body?.data)
            when {
                body != null && body.code == 0 -> {
                    // The cipher key, IV and AAD are each decrypted separately and stored as UTF-8
                    // strings, while the version is copied unchanged into the existing sipKey
                    // object.
                    val cipherKey = this.securityManager.aesDecryptData(body.data.cipherKey)
                    val str = cipherKey.toString(Charsets.UTF_8)
                    sipKey.cipherKey = str

                    val iv = this.securityManager.aesDecryptData(body.data.iv)
                    val str2 = iv.toString(Charsets.UTF_8)
                    sipKey.iv = str2

                    val aad = this.securityManager.aesDecryptData(body.data.aad)
                    val str3 = aad.toString(Charsets.UTF_8)
                    sipKey.aad = str3
                    sipKey.version = body.data.version
                    return
                }
                else -> {
                    handleError(
                        if (TextUtils.isEmpty(body?.msg)) MainApplication.getApp()
                            .getString(R.string.get_sip_key_info_failed)
                        else body?.msg
                    )
                }
            }
        } catch (e: Exception) {
            handleError(e.message)
        }
    }

    /**
     * Each failing step calls this, so several failures in one run each launch their own toast and
     * finish.
     */
    private fun handleError(errorMsg: String?) {
        VLog.e(TAG, "errorHandler=$errorMsg");
        // The coroutine runs on the main thread, so the toast and finish happen on the UI thread
        // while the calling worker thread carries on.
        GlobalScope.launch(Dispatchers.Main) {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showToast(errorMsg)
            }
            if (mContext is Activity) {
                // The delay gives the toast 1.5 seconds to show before the Activity closes.
                delay(1500L);
                (mContext as Activity).finish();
            }
        }
    }

    /**
     * These hold the same values as the literals checked in requestToken before
     * SessionExpiredEvent is posted.
     */
    companion object {
        // 错误码 过期
        const val CODE_TIME_OUT = 3001
        // 错误码 无效
        const val CODE_INVALID = 3002
    }
}
