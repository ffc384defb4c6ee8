package com.dortedex.lib.multiview.stream.measurement

import android.os.SystemClock
import com.dortedex.lib.multiview.stream.ConnectionInfo

/** One measured duration. */
data class MeasurementInfo(val measureType: StreamMeasurement.MeasureType, val durationMillis: Long)

/**
 * Times how long a stream takes to load and how long it plays. A measurement is valid once both
 * its start and stop were recorded, in that order.
 */
class StreamMeasurement {

    enum class MeasureType {
        STREAM_LOADING_TIME,
        STREAM_PLAY_TIME,
    }

    private val starts = HashMap<MeasureType, Long>()
    private val stops = HashMap<MeasureType, Long>()

    var streamType: ConnectionInfo.StreamType = ConnectionInfo.StreamType.UNKNOWN
        private set

    fun setStreamType(streamType: ConnectionInfo.StreamType?) {
        this.streamType = streamType ?: ConnectionInfo.StreamType.UNKNOWN
    }

    fun startMeasure(measureType: MeasureType) {
        starts[measureType] = SystemClock.elapsedRealtime()
        stops.remove(measureType)
    }

    fun stopMeasure(measureType: MeasureType) {
        if (starts.containsKey(measureType)) {
            stops[measureType] = SystemClock.elapsedRealtime()
        }
    }

    fun hasValidMeasurements(vararg measureTypes: MeasureType): Boolean =
        measureTypes.all { type ->
            val start = starts[type]
            val stop = stops[type]
            start != null && stop != null && stop >= start
        }

    /** The measured duration, or -1 when the measurement is not valid. */
    fun getDurationMillis(measureType: MeasureType): Long =
        if (hasValidMeasurements(measureType)) stops.getValue(measureType) - starts.getValue(measureType) else -1

    /**
     * The measurements taken, only the valid ones if onlyValid; with clear they are forgotten
     * afterwards.
     */
    fun collectMeasurements(onlyValid: Boolean, clear: Boolean): List<MeasurementInfo> {
        val result = MeasureType.values()
            .filter { !onlyValid || hasValidMeasurements(it) }
            .filter { starts.containsKey(it) }
            .map { MeasurementInfo(it, getDurationMillis(it)) }
        if (clear) {
            starts.clear()
            stops.clear()
        }
        return result
    }
}
