/*
 * Wraps one Message in a data class so it is compared by value.
 */
package app.remote.info

import com.vivo.remoteplugin.core.message.Message

data class ReceivedMessage(
    val message: Message,
)
