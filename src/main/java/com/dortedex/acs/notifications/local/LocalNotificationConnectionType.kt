/*
 * Holds three fixed string keys, one for each connection-type option, as compile-time constants.
 */
package com.dortedex.acs.notifications.local

object LocalNotificationConnectionType {
    const val ONLY_ASSOCIATED_SSID = "only_associated_ssid"
    const val ONLY_WIFI_CONNECTION = "only_wifi_connection"
    const val ALL_CONNECTION = "all_connection"
}
