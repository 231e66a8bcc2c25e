/*
 * Request data that pairs a connection code and device number with the app's version code, read
 * when the object is built.
 */
package app.remote.info

import app.util.SystemUtil
import com.vivo.remoteplugin.MainApplication

data class TokenInfoRequest(
    val connectionCode: String = "",
    val deviceNo: String = "",
    /**
     * 助手和被助手连接的版本号
     */
    val versionCode: String = SystemUtil.getApplicationVersionCode(MainApplication.getAppContext())
)
