package app.remote.info

/**
 * One frame from the desk server: the action, its data as JSON text, and the connection details
 * sent with "connectSuccess".
 */
data class SocketMessage(
    val action: String? = null,
    val data: String? = null,
    val version: String = "v1",
    val connectionId: Any? = null
)
