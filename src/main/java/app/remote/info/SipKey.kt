package app.remote.info

/**
 * sip 加密信息
 */
data class SipKey(
    var cipherKey: String = "",
    var iv: String = "",
    var aad: String = "",
    var version: String = ""
)
