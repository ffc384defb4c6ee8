/*
 * Telemetry callbacks with empty defaults, so implementers override only the events they log.
 */
package com.dortedex.acsproproxy

interface TelemetryHook {
    /**
     * Called when a socket closes before starting to connect. Does nothing by default.
     */
    fun logSocketClosedWhenConnecting() {}

    fun logValidateHeadersFailed(reason: String) {}
}
