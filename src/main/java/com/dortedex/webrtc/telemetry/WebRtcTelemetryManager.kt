/*
 * Holds the process-wide TelemetryHook, a no-op hook until setTelemetryHook replaces it.
 */
package com.dortedex.webrtc.telemetry

object WebRtcTelemetryManager {

    private var telemetryHook: TelemetryHook = object : TelemetryHook {}

    val instance: TelemetryHook
        get() = telemetryHook

    fun setTelemetryHook(telemetryHook: TelemetryHook) {
        this.telemetryHook = telemetryHook
    }
}
