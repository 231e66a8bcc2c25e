/*
 * Device request payload where only deviceName is required; versionCode's default is computed at
 * each construction that omits it.
 */
package app.remote.info

import app.util.SystemUtil
import com.vivo.remoteplugin.MainApplication

data class DeviceInfoRequest(
    val deviceType:Int = 2,
    val identity: String = "",
    val deviceName:String,
    val versionCode:String =SystemUtil.getVersionCode(MainApplication.getAppContext())
)
