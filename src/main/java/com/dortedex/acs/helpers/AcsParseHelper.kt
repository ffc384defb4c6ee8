/*
 * Splits device IDs on either "#" or "_" to get the leading short ID and the second field, the
 * server ID, and rewrites old "#" separators to "_".
 */
package com.dortedex.acs.helpers

object AcsParseHelper {
    private const val DEVICE_ID_SPLITTER_OLD = "#"
    private const val DEVICE_ID_SPLITTER_NEW = "_"
    private const val DEVICE_MALFORMED_ID = "MALFORMED_DEVICE_ID"

    // Device IDs are split on either the old ("#") or the new ("_") delimiter

    fun adaptToNewDelimiter(deviceId: String) = deviceId.replace(DEVICE_ID_SPLITTER_OLD, DEVICE_ID_SPLITTER_NEW)

    fun parseDeviceShortIdFromString(deviceId: String) : String =
            try {
                // For "abc_12" or "abc#12" this gives "abc"; an ID with no separator comes back
                // whole.
                deviceId.split(DEVICE_ID_SPLITTER_OLD, DEVICE_ID_SPLITTER_NEW)[0]
            } catch (e: Exception) {
                DEVICE_MALFORMED_ID
            }

    fun parseServerIdFromString(deviceId: String?) : String? =
            try {
                // For "abc_12" this gives "12"; an ID with no separator has no second element, so
                // get(1) throws and null is returned, as it is for a null ID.
                deviceId?.split(DEVICE_ID_SPLITTER_OLD, DEVICE_ID_SPLITTER_NEW)?.get(1)
            } catch (e: Exception) {
                null
            }
}
