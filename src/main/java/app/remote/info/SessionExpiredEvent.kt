package app.remote.info

/**
 * Posted on EventBus when the server answers the connect code as expired or invalid.
 */
class SessionExpiredEvent
