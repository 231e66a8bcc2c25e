package app.remote.plugin.module.connect.event

/**
 * Posted on EventBus when a session has started from the entered code: the code screen closes.
 */
class ExitEvent
