/*
 * Names how Bluetooth was used in an analytics session. Each of the four data objects carries the
 * fixed string that is sent as the parameter value, and a caller reaches that string only through
 * `getAnalyticsParamValue`.
 */
package com.dortedex.lib.doorstation.analytics

/**
 * Defines Bluetooth usage the current analytics session.
 *
 * @property analyticsParamValue the value of the bluetooth analytics information which is sent as parameter value in analytics events to server
 */
public sealed class AnalyticsBluetoothInfo(private val analyticsParamValue: String) {

    /**
     * [AnalyticsBluetoothInfo.Connected] bluetooth was used and successfully connected to door server.
     */
    public data object Connected : AnalyticsBluetoothInfo("connected")

    /**
     * [AnalyticsBluetoothInfo.Failed] bluetooth was used but did not manage to connect to door server.
     */
    public data object Failed : AnalyticsBluetoothInfo("connect_failed")

    /**
     * [AnalyticsBluetoothInfo.NotUsed] bluetooth was not used to control door server.
     */
    public data object NotUsed : AnalyticsBluetoothInfo("not_used")

    /**
     * [AnalyticsBluetoothInfo.Unsupported] bluetooth was not used because either the phone, or the Camera Station, does not support it.
     */
    public data object Unsupported : AnalyticsBluetoothInfo("unsupported_device")

    /**
     * The value is the constructor string, not the object name. For example, `Failed` yields
     * "connect_failed" and `Unsupported` yields "unsupported_device", whereas the data object's
     * `toString` would give "Failed".
     */
    public fun getAnalyticsParamValue(): String {
        return analyticsParamValue
    }
}
