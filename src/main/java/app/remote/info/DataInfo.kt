/*
 * Immutable pairing of an integer code with a description string.
 */
package app.remote.info

data class DataInfo(val code: Int, val description: String)
