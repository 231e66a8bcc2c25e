package app.remote.network.info

/**
 * Posted on EventBus when the desk server sends an "error" action.
 */
data class RemoteErrorEvent(val code: Int, val description: String)
