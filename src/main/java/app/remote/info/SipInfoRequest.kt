/*
 * SIP request payload; deviceType defaults to 2, and versionCode is computed whenever omitted.
 */
package app.remote.info

import app.util.SystemUtil
import com.vivo.remoteplugin.MainApplication

data class SipInfoRequest(
    val deviceType:Int = 2,
    val deviceNo: String = "",
    val versionCode:String =SystemUtil.getVersionCode(MainApplication.getAppContext())
)
