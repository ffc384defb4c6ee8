package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param

/**
 * Reports each lap as the time passed since the lap before it (or the start), and the end, under
 * the last duration parameter, as the time passed since the last lap.
 */
class RelativeMeasurement(timeProvider: TimeProvider) : Measurement(timeProvider) {
    override val type = MeasurementType.RELATIVE

    override fun getMeasurement(lastDuration: Param): Bundle = Bundle().apply {
        putString(MEASUREMENT_TYPE_PARAM_NAME, type.toString())
        var previous = initialTimestamp
        lapTimes.forEach { (key, time) ->
            putLong(key, time - previous)
            previous = time
        }
        putLong(lastDuration.analyticsId, timeProvider.currentTimeMillis() - previous)
    }
}
