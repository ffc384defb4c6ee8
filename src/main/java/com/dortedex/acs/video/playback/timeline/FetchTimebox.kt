/*
 * Fetches one camera's recordings for a timebox from the server, drops recordings whose times
 * contradict each other, and stores the remaining H.264 or supported H.265 recordings as timeline
 * events with the timebox in the database. Each fetch call launches its own coroutine on a shared
 * IO dispatcher capped at eight parallel loads. Inside it, timebox cancellation is first wired to
 * the repository, and the order after that is request, sanitize, save, then a hand-off to
 * FetchTimeboxTask. Cancellation and interruption are only logged, other failures mark the timebox
 * as errored, and debug builds abort when any recording was invalid.
 */
package com.dortedex.acs.video.playback.timeline

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.EventSource
import com.dortedex.lib.timeline.FetchTimeboxTask
import com.dortedex.lib.timeline.Timebox
import com.dortedex.lib.timeline.TimeboxDb
import com.dortedex.lib.timeline.TimeboxResource
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Acts as the TimeboxResource for one camera of one system, and is also the coroutine scope that
 * the repository below receives.
 */
class FetchTimebox(
    private val camera: Camera,
    private val system: SystemInfo
) : TimeboxResource, CoroutineScope {
    companion object {
        /**
         * Second half of the EventSource key from getEventSource, paired with the camera id.
         */
        const val VIDEO_SOURCE_ID = 0
        /**
         * Once eight timebox fetches are running on the dispatcher below, further fetch coroutines
         * wait for a free slot.
         */
        private const val MAX_NBR_TIMEBOX_LOADING = 8
    }

    /**
     * Built once per instance, so every timebox of this camera goes through the same repository
     * and service for this system's fingerprint.
     */
    private val mediaAcsApiRepository = MediaAcsApiRepository(
        AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)),
        this
    )
    /**
     * Prefix for every log line, so output from several cameras can be told apart.
     */
    private val logId = "[${camera.name}]"

    // The limited view is built once, so every fetch shares its cap
    private val timeboxLoadingDispatcher = Dispatchers.IO.limitedParallelism(MAX_NBR_TIMEBOX_LOADING)

    // A new job on every access: a cancelled timebox cancels this scope through the repository,
    // which must not stop the fetches of other timeboxes
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + timeboxLoadingDispatcher

    override fun fetch(timebox: Timebox) {
        // A new handler is built for each call so its log lines carry this timebox's start time;
        // with a fresh SupervisorJob per launch, uncaught failures of this coroutine end up here.
        val exceptionHandler =
            CoroutineExceptionHandler { _, throwable ->
                when (throwable) {
                    is CancellationException ->
                        AxisLog.d(
                            "$logId Cancelled when fetching recordings from timebox at start: " +
                                    LogFormat.millisToString(timebox.start),
                            throwable
                        )

                    is InterruptedException ->
                        AxisLog.w(
                            "$logId Interrupted when fetching recordings from timebox at start: " +
                                    LogFormat.millisToString(timebox.start), throwable
                        )

                    is InvalidRecordingsException -> throw throwable
                    else -> {
                        // Only failures other than cancellation, interruption and invalid
                        // recordings get here, and they are the only ones that mark the timebox as
                        // failed.
                        AxisLog.e(
                            "$logId Failed to get recordings from " +
                                    "timebox at start: ${LogFormat.millisToString(timebox.start)}",
                            throwable
                        )
                        timebox.error()
                    }
                }
            }
        // Returns at once; the network request and database writes run later on the limited IO
        // dispatcher.
        launch(exceptionHandler) {
            // Registered before the request starts, so cancelling the timebox while the request is
            // in flight reaches the repository's cancel.
            timebox.addTimeboxCancelListener(mediaAcsApiRepository::cancel)

            val recordings =
                mediaAcsApiRepository.getRecordings(
                    camera,
                    timebox
                )
            AxisLog.d("$logId Found ${recordings.size} recordings in timebox")
            // Sanitize all recordings and return the list of recording that isn't faulty
            val sanitizedRecordings = sanitizeRecordings(recordings)
            // Release builds continue with the recordings that remain, while debug builds stop.
            // For example, 10 fetched and 8 kept throw with "2/10", and nothing is saved.
            if (FeatureVisibilityHelper.isDebugBuild() && sanitizedRecordings.size != recordings.size) {
                throw InvalidRecordingsException(
                    logId,
                    system.name,
                    timebox,
                    recordings.size - sanitizedRecordings.size,
                    recordings.size
                )
            }

            // Saving happens before the hand-off below, so the timebox's events are already in the
            // database when FetchTimeboxTask receives it.
            saveRecordingsToDatabase(timebox, sanitizedRecordings)
            FetchTimeboxTask().fetchTimebox(this@FetchTimebox, timebox, true)
        }
    }

    /**
     * A recording that breaks several rules sits in several sets, so it is counted in each
     * analytics event but removed only once. For example, sequenceStart 100, start 90 and end 200
     * breaks only the start-before-sequence-start rule.
     */
    private fun sanitizeRecordings(recordings: List<Recording>): List<Recording> {
        // Get all invalid recording as they have start time set after end time
        val invalidStartEnd =
            recordings.filter { it.startTime > it.endTime }.toSet()

        // Get all invalid recording as they have sequence start time set after end time
        val invalidSequenceStartEnd =
            recordings.filter { it.sequenceStartTime > it.endTime }.toSet()

        // Get all invalid recording as they have start time set before sequence start time
        val invalidStartSequenceStart =
            recordings.filter { it.startTime < it.sequenceStartTime }.toSet()

        // Count before any removal, reported as the total in every analytics event.
        val recordingsCount =
            recordings.size

        // Do we have any faulty recordings?
        if (invalidStartEnd.isNotEmpty() ||
            invalidSequenceStartEnd.isNotEmpty() ||
            invalidStartSequenceStart.isNotEmpty()
        ) {
            if (invalidStartEnd.isNotEmpty()) {
                AnalyticsPlayback.logTimeboxFetchedInvalidRecordings(
                    "Start time is after end time",
                    recordingsCount,
                    invalidStartEnd.size
                )
                invalidStartEnd.forEach {
                    AxisLog.w(
                        "$logId Start time is after end time for recording: $it"
                    )
                }
            }

            if (invalidSequenceStartEnd.isNotEmpty()) {
                AnalyticsPlayback.logTimeboxFetchedInvalidRecordings(
                    "Sequence start time is after end time",
                    recordingsCount,
                    invalidSequenceStartEnd.size
                )
                invalidSequenceStartEnd.forEach {
                    AxisLog.w(
                        "$logId Sequence start time is after end time for recording: $it"
                    )
                }
            }

            if (invalidStartSequenceStart.isNotEmpty()) {
                AnalyticsPlayback.logTimeboxFetchedInvalidRecordings(
                    "Start time is before sequence start time",
                    recordingsCount,
                    invalidStartSequenceStart.size
                )
                invalidStartSequenceStart.forEach {
                    AxisLog.w(
                        "$logId Start time is before sequence start time for recording: $it"
                    )
                }
            }

            // Each minus keeps the list order and removes every element found in the set, so
            // faulty recordings disappear while valid ones keep their positions.
            return recordings
                .minus(invalidStartEnd)
                .minus(invalidSequenceStartEnd)
                .minus(invalidStartSequenceStart)
        }

        // Reached only when all three sets are empty, which includes an empty input with a count
        // of 0.
        AnalyticsPlayback.logTimeboxFetchedValidRecordings(recordingsCount)
        return recordings
    }

    /**
     * Only H.264 recordings, and H.265 recordings when the system supports it, become events;
     * MJPEG, unknown or any other code is logged and skipped.
     */
    private fun saveRecordingsToDatabase(timebox: Timebox, recordingList: List<Recording>) {
        val eventDbs: MutableList<EventDb> = ArrayList()
        val timeboxDb = TimeboxDb(timebox, getEventSource())
        for (recording in recordingList) {
            if (Recording.VIDEO_H264 == recording.videoEncoding ||
                (Recording.VIDEO_H265 == recording.videoEncoding && system.hasH265Support())) {
                eventDbs.add(TimelineEventUtil.createEventDb(timeboxDb, recording))
            } else {
                AxisLog.e(
                    "$logId Recording encoding is not supported, type: ${recording.videoEncoding} " +
                            "camera: ${recording.cameraId} time: ${recording.startTime}"
                )
            }
        }

        // The list may be empty, and the timebox is still saved, which records a range with no
        // events.
        timebox.setEvents(eventDbs)
        // The timebox row is saved before the events that reference it in their constructor.
        timeboxDb.save()
        AxisLog.d("$logId Stored timebox in database: $timeboxDb")

        EventDb.save(eventDbs)
        AxisLog.d("$logId Stored ${eventDbs.size} events in database.")
    }

    /**
     * The same key is used for the TimeboxDb built in saveRecordingsToDatabase.
     */
    override fun getEventSource(): EventSource {
        return EventSource(camera.cameraId, VIDEO_SOURCE_ID)
    }
}
