package app.remote.info

/**
 * The payload of an action message to the peer, in the shape of a received Message.
 */
data class MessageData(
    val type: Int,
    val subtype: Int,
    val params: Map<String, Any>? = null
)
