/*
 * Abstract timer for an activity. The constructor stamps a start time from the injected
 * TimeProvider, and logLapTime adds labelled timestamps in call order. Subclasses state their kind
 * through type and build an analytics Bundle from these times in getMeasurement.
 */
package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Param
import java.util.ArrayList
import kotlin.Pair

/**
 * Measurement is a class that represents measurement of time spent on a certain activities.
 * It holds the information of a relevant time frame and returns an appropriate bundle
 * to be added to some analytics event.
 */
abstract class Measurement(protected val timeProvider: TimeProvider) {
    enum class MeasurementType {
        ABSOLUTE,  // Time based measurement, the actual timeframe in which an activity occurs
        RELATIVE,   // differential time, difference between two different points in time
        ACTIVE, // represents the active time
        ;

        /**
         * Lowercases the constant name, so ABSOLUTE is reported as absolute.
         */
        override fun toString(): String {
            return name.lowercase()
        }
    }

    private val lapTimesList: MutableList<Pair<String, Long>>
    val initialTimestamp: Long

    init {
        lapTimesList = ArrayList()
        initialTimestamp = timeProvider.currentTimeMillis()
    }

    /**
     * Returns the backing list itself as read-only, so it shows laps logged later.
     */
    val lapTimes: List<Pair<String, Long>>
        get() = lapTimesList

    fun logLapTime(lapTimeKey: String): Boolean {
        // Duplicate keys are kept as separate entries, and ArrayList.add always returns true.
        return lapTimesList.add(Pair(lapTimeKey, timeProvider.currentTimeMillis()))
    }

    abstract val type: MeasurementType
    abstract fun getMeasurement(lastDuration: Param): Bundle

    companion object {
        const val MEASUREMENT_TYPE_PARAM_NAME: String = "measurement_type"
    }
}
