package app.remote.info

/**
 * All fields default to empty, so a no-argument instance is possible.
 */
data class TokenInfo(
    val targetDeviceNo: String = "", // 目标设备的身份 ID
    val targetDeviceName: String = "", // 目标设备的设备昵称
    val deviceToken: String = "", // 设备 Token
)
