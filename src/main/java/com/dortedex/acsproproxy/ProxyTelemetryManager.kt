/*
 * Holds one process-wide TelemetryHook, a no-op until setTelemetryHook replaces it; getInstance
 * returns whichever hook is current.
 */
package com.dortedex.acsproproxy

object ProxyTelemetryManager {

    private var hook: TelemetryHook = object : TelemetryHook {}

    fun getInstance(): TelemetryHook = hook

    /** Allows you to specify an implementation that will log telemetry data to the telemetry
     *  backend you have in your app. If that doesn't exist in your app, just don't call this method.
     */
    fun setTelemetryHook(telemetryHook: TelemetryHook) {
        hook = telemetryHook
    }
}
