/*
 * Holds one device number string, compared by value as a data class.
 */
package app.remote.info

data class DeviceInfo(val deviceNo: String)
