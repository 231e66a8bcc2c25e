package device.message

/**
 * The heartbeat; the server answers "pong".
 */
class PingMessage(
    val deviceNo: String,
    val seq: String,
    val timestamp: String,
    val connectionId: String
) : BaseMessage("ping")
