package app.remote.info

import device.message.BaseMessage

/**
 * A message to the peer sent over the desk server.
 */
class ActionMessage(
    key: String,
    val data: MessageData,
    val version: String,
    val seq: String,
    val timestamp: String,
    val deviceNo: String,
    val targetNo: String,
    val targetType: String,
    val connectionId: String
) : BaseMessage(key)
