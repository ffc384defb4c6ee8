package com.dortedex.lib.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.log.AxisLog

import java.util.concurrent.ConcurrentHashMap

/**
 * This object provides helper methods to manage the measurement of time durations.
 */
object DurationLogger {

    /**
     * Holds one measurement per key; starting again with the same key replaces the old one. The
     * concurrent map lets measurements be started, lapped and stopped from different threads.
     */
    private val measurements = ConcurrentHashMap<String, Measurement>()

    /**
     * Starts a new absolute [Measurement] of the duration. If a measurement with the given [measurementKey] has already
     * existed before it will get replaced and the measured time is lost.
     *
     * @param measurementKey The key of the measurement which can be used to start a relative measurement and to log the
     *   duration.
     * @param timeProvider An instance of the [TimeProvider] interface to get the current times from. This should be
     *   [com.dortedex.lib.analytics.TimeProvider] which is the default value or a fake time provider for tests.
     */
    @JvmOverloads
    fun startAbsoluteMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        // Any laps or elapsed time of an earlier measurement under this key are dropped, not
        // merged.
        measurements[measurementKey] = AbsoluteMeasurement(timeProvider)
    }

    /**
     * Starts a new relative [Measurement] of the duration. If a measurement with the given [measurementKey] has already
     * existed before it will get replaced and the measured time is lost.
     *
     * @param measurementKey The key of the measurement which can be used to start a relative measurement and to log the
     *   duration.
     * @param timeProvider An instance of the [TimeProvider] interface to get the current times from. This should be
     *   [com.dortedex.lib.analytics.TimeProvider] which is the default value or a fake time provider for tests.
     */
    @JvmOverloads
    fun startRelativeMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        measurements[measurementKey] = RelativeMeasurement(timeProvider)
    }

    /**
     * Starts a new measurement which tracks the time where the caller was active and inactive. The current active state
     * can be set using [setActiveTimeState] when the active state of the caller changes.
     *
     * @param measurementKey The key of the measurement which can be used to mark a point in time and to log the
     *   duration.
     * @param timeProvider An instance of the [TimeProvider] interface to get the current times from. This should be
     *   [com.dortedex.lib.analytics.TimeProvider] which is the default value or a fake time provider for tests.
     * @param activeTimeKey The [Param] to use to log the accumulated active time.
     * @param active If true the measured time will be counted as active time otherwise it will be counted as inactive
     *   time.
     */
    @JvmOverloads
    fun startActiveTimeMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider, activeTimeKey:
        Param = CoreParam.ACTIVE_TIME, active: Boolean = false) {
        // The initial active flag decides whether the time until the first setActiveTimeState call
        // counts as active or inactive.
        measurements[measurementKey] = ActiveTimeMeasurement(timeProvider, activeTimeKey, active)
    }

    /**
     * This method is used to set the current active state for a measurement which was started before with
     * [startActiveTimeMeasurement]
     *
     * @param measurementKey The key of the measurement which can be used to mark a point in time and to log the
     *   duration.
     * @param active Pass true to mark the caller as active and pass false for marking it as inactive.
     */
    fun setActiveTimeState(measurementKey: String, active: Boolean) {
        // The safe cast treats a key that holds an absolute or relative measurement the same as a
        // missing key: only a warning is logged and nothing changes.
        val activeTimeMeasurement = measurements[measurementKey] as? ActiveTimeMeasurement

        if (activeTimeMeasurement == null) {
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.")
        } else {
            activeTimeMeasurement.setCurrentlyActive(active)
        }
    }

    /**
     * Marks a lap time on the measurement with the given key, see [Measurement.logLapTime]. A warning is logged if no
     * such measurement exists.
     *
     * @param measurementKey The key of the measurement which should be used to get the current time.
     * @param lapTimeKey The key of the lap time which identifies it within the measurement.
     */
    fun lapTimeMeasurement(measurementKey: String, lapTimeKey: String) {
        val measurement: Measurement? = measurements[measurementKey]

        if (measurement == null) {
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.")
        } else {
            // The measurement stays in the map, so several laps can be marked until it is stopped.
            measurement.logLapTime(lapTimeKey)
        }
    }

    /**
     * Stops and removes the measurement and returns the bundle created by [Measurement.getMeasurement] with the given
     * [lastDurationParamName] or null if no bundle can be returned. This could occur in case no measurement with
     * [measurementKey] was started beforehand. This method will use [AxisLog.w] to log a warning in that case.
     *
     * @param measurementKey The key of the measurement which was used when calling [startAbsoluteMeasurement] or
     *   [startRelativeMeasurement].
     * @param lastDurationParamName The [Param] which should be used to log the last duration for the call of
     *   [Measurement.getMeasurement]
     * @return The bundle returned by [Measurement.getMeasurement].
     */
    @JvmOverloads
    fun stopMeasurement(measurementKey: String, lastDurationParamName: Param = CoreParam.TIME): Bundle? {
        // Removing before reading means a key can be stopped only once. A second stop, or a
        // concurrent one that loses the race for remove, gets null and a warning.
        return measurements.remove(measurementKey)?.getMeasurement(lastDurationParamName) ?:
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.").let {
                // This return leaves stopMeasurement itself, since let is inlined; the result of
                // the warning call is never used.
                return null
            }
    }
}
