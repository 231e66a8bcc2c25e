package device.message

/**
 * Tells the server this device leaves the connection.
 */
class CloseMessage(
    val deviceNo: String,
    val targetNo: String,
    val seq: String,
    val timestamp: String,
    val connectionId: String
) : BaseMessage("close")
