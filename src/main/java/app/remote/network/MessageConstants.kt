package app.remote.network

object MessageConstants {
    /**
     * The action of messages between the two devices, the same the server uses to deliver them.
     */
    const val messageKey = "msg"
}
