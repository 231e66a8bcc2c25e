package app.remote.info

/**
 * Every field defaults to empty, and only sipPassword can be reassigned afterwards.
 */
data class SipInfo(
    val sipAccount: String = "",
    var sipPassword: String = "", // 默认为空，sipAccount 的密码
    val sipDomain: String = "", // 空白，SIP 服务器的域名。
    val sipDomainProxy: String = "", // 空白，SIP 服务器代理的域名。
    val stunAddr: String = "", // 空白，STUN 服务器的地址。
    val sipTransport: String = "" // 空白，传输协议。
)
