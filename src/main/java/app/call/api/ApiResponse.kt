package app.call.api

/**
 * The envelope of every REST answer: code 0 is success, msg tells why not.
 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T)
