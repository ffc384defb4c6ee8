package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param

/**
 * Adds up the time during which the caller was active. Reports the active time under
 * [activeTimeKey], and the whole time since the start under the last duration parameter.
 */
class ActiveTimeMeasurement(
    timeProvider: TimeProvider,
    private val activeTimeKey: Param,
    active: Boolean
) : Measurement(timeProvider) {
    override val type = MeasurementType.ACTIVE

    private var activeSince: Long? = if (active) initialTimestamp else null
    private var activeTime = 0L

    @Synchronized
    fun setCurrentlyActive(active: Boolean) {
        val now = timeProvider.currentTimeMillis()
        val since = activeSince
        if (active && since == null) {
            activeSince = now
        } else if (!active && since != null) {
            activeTime += now - since
            activeSince = null
        }
    }

    @Synchronized
    override fun getMeasurement(lastDuration: Param): Bundle {
        val now = timeProvider.currentTimeMillis()
        return Bundle().apply {
            putString(MEASUREMENT_TYPE_PARAM_NAME, type.toString())
            putLong(activeTimeKey.analyticsId, activeTime + (activeSince?.let { now - it } ?: 0L))
            putLong(lastDuration.analyticsId, now - initialTimestamp)
        }
    }
}
