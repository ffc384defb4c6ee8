package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.model.media.RecordingModel
import com.dortedex.acs.acsapi.model.media.RecordingsModel
import com.dortedex.acs.acsapi.model.media.SnapshotModel
import com.dortedex.acs.acsapi.requests.IdObject
import com.dortedex.acs.acsapi.requests.RangeObject
import com.dortedex.acs.acsapi.requests.media.IntervalObject
import com.dortedex.acs.acsapi.requests.media.PREFERRED_RESOLUTION_REQUIRE_API
import com.dortedex.acs.acsapi.requests.media.PreferredResolution
import com.dortedex.acs.acsapi.requests.media.RecordingsBody
import com.dortedex.acs.acsapi.requests.media.SnapshotBody
import com.dortedex.acs.acsapi.requests.media.SnapshotObject
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.video.playback.timeline.Recording
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.data.ResolutionUtils
import com.dortedex.lib.timeline.Timebox

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

import kotlinx.coroutines.CoroutineScope

import retrofit2.Call

class MediaAcsApiRepository(private val acsApiDataSource: AcsApiDataSource,
                            externalScope: CoroutineScope) : AcsApiRepository(externalScope) {

    companion object {
        /**
         * The same pattern is used both to format outgoing timestamps and to parse incoming ones,
         * so changing it affects both directions.
         */
        private const val API_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSSSSS"
        private const val API_TIME_ZONE = "UTC"
        val GET_SNAPSHOT_REQUIRE_API_VERSION = Version(1,7)

        /**
         * A new instance is returned on every call because SimpleDateFormat keeps mutable state
         * and must not be shared across threads. Locale.ROOT keeps the digits ASCII whatever the
         * device locale, and the zero offset zone has no daylight saving.
         */
        fun getApiDateFormat(): SimpleDateFormat {
            return SimpleDateFormat(API_DATE_PATTERN, Locale.ROOT).apply {
                timeZone = SimpleTimeZone(0, API_TIME_ZONE)
            }
        }

        /**
         * Unparseable input makes parse throw ParseException rather than return null.
         */
        fun dateStringToMillis(dateToFormat: String, patternFormat: SimpleDateFormat = getApiDateFormat()): Long {
            return patternFormat.parse(toMillisFraction(dateToFormat, patternFormat))!!.time
        }

        /**
         * The seven digit fraction is in ten-millionths of a second while the pattern reads it as
         * milliseconds, so the leading three digits are moved to the end of the field.
         */
        private fun toMillisFraction(dateText: String, format: SimpleDateFormat): String {
            val dot = dateText.lastIndexOf('.')
            if (format.toPattern() != API_DATE_PATTERN || dot < 0) return dateText
            val millis = (dateText.substring(dot + 1).takeWhile { it.isDigit() } + "000").take(3)
            return dateText.substring(0, dot + 1) + "0000" + millis
        }

        /**
         * Writes the milliseconds as the leading three digits of the seven digit fraction.
         */
        private fun formatApiDate(millis: Long, format: SimpleDateFormat = getApiDateFormat()): String {
            val text = format.format(Date(millis))
            return text.dropLast(7) + text.takeLast(3) + "0000"
        }

        /**
         * The caller passes one format instance so that every row of a response reuses it.
         */
        private fun composeRecording(recordingModel: RecordingModel, apiDateFormat: SimpleDateFormat): Recording {
            val resolution = ResolutionUtils.parseResolution(recordingModel.resolution, "pal")
            val width = resolution.width
            val height = resolution.height
            return Recording(
                cameraId = recordingModel.cameraId.id,
                sequenceId = recordingModel.sequenceId.id,
                isOngoing = recordingModel.isOngoing,
                triggerTime = dateStringToMillis(recordingModel.triggerTime, apiDateFormat),
                sequenceStartTime = dateStringToMillis(recordingModel.sequenceStartTime, apiDateFormat),
                startTime = dateStringToMillis(recordingModel.startTime, apiDateFormat),
                endTime = dateStringToMillis(recordingModel.endTime, apiDateFormat),
                recordingTrigger = recordingModel.recordingTrigger,
                videoEncoding = recordingModel.videoEncoding,
                resolution = recordingModel.resolution,
                resolutionWidth = width,
                resolutionHeight = height,
                frameRate = recordingModel.frameRate,
                audioFormat = recordingModel.audioFormat
            )
        }
    }

    /**
     * Timebox bounds are epoch milliseconds and are sent as UTC strings. An empty response yields
     * an empty list.
     */
    suspend fun getRecordings(camera: Camera, timeBox: Timebox): List<Recording> {
        val apiDateFormat = getApiDateFormat()

        val recordings = mutableListOf<Recording>()
        val interval = IntervalObject(
            formatApiDate(timeBox.start, apiDateFormat),
            formatApiDate(timeBox.end, apiDateFormat)
        )
        // Asks for every match from index 0 up to Int.MAX_VALUE, so no paging is done.
        val range = RangeObject(0, Int.MAX_VALUE)
        val recordingsModel: RecordingsModel = call { acsApiDataSource.getRecordings(
            RecordingsBody(
                listOf(IdObject(camera.cameraId)),
                interval,
                range
            )
        ) }
        recordingsModel.let { model ->
            model.recordings.forEach { recordingModel ->
                recordings.add(composeRecording(recordingModel, apiDateFormat))
            }
        }
        return recordings
    }

    /**
     * Retrieve snapshots of the requested timestamps.
     * Note: the timestamps are sent in UTC. No timestamp alignment done here!
     * @param cameraId id of the camera fetching snapshot from.
     * @param timestamps epoch timestamp in milliseconds with Z0 timezone.
     * @param encodingQuality JPEG quality percentage between 0 - 100.
     * @param maxPreferredResolution preferred maximum pixel width and height in [Int].
     * @param useDeltaFrames may override server settings.
     * @param system currently used ACS SystemInfo.
     * @return the snapshots, or null if the system's API version does not support snapshots.
     */
    suspend fun getSnapshots(
        cameraId: String,
        timestamps: List<Long>,
        system: SystemInfo,
        encodingQuality: Int? = null,
        maxPreferredResolution: Int? = null,
        useDeltaFrames: Boolean = false
    ): List<SnapshotModel>? {
        // On older systems nothing is sent and null is returned, which callers can tell apart from
        // an empty result.
        if(!system.apiVersion.isGreaterThanOrEqual(GET_SNAPSHOT_REQUIRE_API_VERSION)){
            AxisLog.d("Get snapshots not supported for ${system.name}, requires at least version $GET_SNAPSHOT_REQUIRE_API_VERSION")
            return null
        }

        // One SnapshotObject per timestamp, in input order. An empty list still sends a request
        // with no snapshot objects.
        val snapshotObjects = timestamps.map { snapshotTimestamp ->
            val formattedDate = formatApiDate(snapshotTimestamp)
            return@map SnapshotObject(IdObject(cameraId), formattedDate)
        }

        // The preferred resolution is dropped silently when the API is too old. When it is sent,
        // it is a square bound, so 640 becomes PreferredResolution(640, 640).
        val allowUpscaling = system.apiVersion.isGreaterThanOrEqual(PREFERRED_RESOLUTION_REQUIRE_API)
        return call { acsApiDataSource.getSnapshots(
            SnapshotBody(snapshotObjects, useDeltaFrames, encodingQuality,
                maxPreferredResolution?.takeIf { allowUpscaling }?.let { res ->
                    PreferredResolution(res, res)
                }
            )) }
    }

    /**
     * Get snapshots call for retrieving a snapshot in the future without suspending.
     * @param cameraId id of the camera fetching snapshot from.
     * @param timestamp epoch timestamp in milliseconds with Z0 timezone.
     * @param useDeltaFrames whether delta frames may be used.
     * @param snapshotEncodingQuality JPEG quality percentage between 0 - 100.
     * @param maxPreferredResolution preferred maximum pixel width and height in [Int].
     * note: requires ACS API from [com.dortedex.acs.acsapi.requests.media.PREFERRED_RESOLUTION_REQUIRE_API]
     * @param system currently used ACS SystemInfo.
     * @return [Call] for future use.
     */
    fun getSnapshotsCall(
        cameraId: String,
        timestamp: Long,
        system: SystemInfo,
        useDeltaFrames: Boolean = false,
        snapshotEncodingQuality: Int? = null,
        maxPreferredResolution: Int? = null
    ): Call<List<SnapshotModel>> {
        // Unlike getSnapshots, this makes no minimum version check. The Retrofit Call is returned
        // without being executed.
        val formattedDate = formatApiDate(timestamp)
        val allowUpscaling = system.apiVersion.isGreaterThanOrEqual(PREFERRED_RESOLUTION_REQUIRE_API)

        return acsApiDataSource.getSnapshotsCall(
            SnapshotBody(
                listOf(SnapshotObject(IdObject(cameraId), formattedDate)),
                useDeltaFrames,
                snapshotEncodingQuality,
                maxPreferredResolution
                    ?.takeIf { allowUpscaling }
                    ?.let { res ->
                        PreferredResolution(res, res)
                    }
            )
        )
    }
}
