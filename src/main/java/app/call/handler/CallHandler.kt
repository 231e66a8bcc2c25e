package app.call.handler

import app.remote.info.MessageData
import app.remote.network.SpaceApiClient

/**
 * Tells the peer over the desk server whether the screen is shared, paused or no longer shared,
 * with the Cmd subtypes the peer uses for the same steps (16 start, 17 resume, 18 pause, 19 stop).
 */
class CallHandler(private val client: SpaceApiClient) {
    private var state = 0
    private var sentState = 0

    /** The call is connected: sharing starts. */
    fun begin() = update(START)

    /** Sharing ends. */
    fun finish() = update(STOP)

    /** Sharing stops for a while (screen off, a private page). */
    fun pause() {
        if (state == START || state == RESUME) update(PAUSE)
    }

    /** Sharing goes on after a pause. */
    fun resume() {
        if (state == PAUSE) update(RESUME)
    }

    /** The WebSocket is (re)connected: the peer is told the current state again. */
    fun retry() {
        if (state != 0) send()
    }

    /** The peer or the screen changed: the next state is sent even if it repeats the last one. */
    fun reset() {
        sentState = 0
    }

    private fun update(newState: Int) {
        state = newState
        if (sentState != newState) send()
    }

    private fun send() {
        sentState = state
        client.sendSpaceRequest(MessageData(CMD_TYPE, state))
    }

    companion object {
        const val CMD_TYPE = 5
        const val START = 16
        const val RESUME = 17
        const val PAUSE = 18
        const val STOP = 19
    }
}
