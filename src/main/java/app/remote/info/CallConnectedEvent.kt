package app.remote.info

/**
 * Posted on EventBus once the incoming SIP call is connected.
 */
class CallConnectedEvent
