package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param

/**
 * Reports each lap, and the end under the last duration parameter, as the time passed since the
 * measurement started.
 */
class AbsoluteMeasurement(timeProvider: TimeProvider) : Measurement(timeProvider) {
    override val type = MeasurementType.ABSOLUTE

    override fun getMeasurement(lastDuration: Param): Bundle = Bundle().apply {
        putString(MEASUREMENT_TYPE_PARAM_NAME, type.toString())
        lapTimes.forEach { (key, time) -> putLong(key, time - initialTimestamp) }
        putLong(lastDuration.analyticsId, timeProvider.currentTimeMillis() - initialTimestamp)
    }
}
