package device.message

/**
 * A frame sent to the desk server; the action names what it is.
 */
abstract class BaseMessage(val action: String)
