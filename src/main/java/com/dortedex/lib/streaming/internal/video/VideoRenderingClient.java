/*
 * Runs the rendering loop that takes decoded buffers from the VideoDecoder's MediaCodec, decides
 * for each one whether to draw it to the surface, and releases it. Each frame is paced by
 * comparing its presentation time, scaled by the playback speed, with the wall clock measured from
 * a base pair of timestamps that is reset on the first frame, after a speed change, after a resume
 * or when rendering falls behind. Frames before the requested start time are skipped, and at high
 * speed-adjusted frame rates a render mask drops frames to keep about 30 drawn per second. A
 * watchdog task reports a render timeout when no valid frames arrive, and frame-step requests
 * force the next eligible frame to be drawn.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.TimeoutTask;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;

import java.util.HashSet;
import java.util.Set;

/**
 * Client responsible for frame rate synchronization and rendering of frames from a VideoDecoder.
 *
 */
class VideoRenderingClient extends AbstractClient {

    private static final String TAG = "VideoRenderingClient";

    /**
     * One millisecond in microseconds, added to the last reported timestamp when the end-of-stream
     * buffer is drawn.
     */
    private static final long END_OF_STREAM_MICRO_OFFSET = 1000;
    /**
     * 100 ms; bounds each dequeue so the loop re-checks the stopping state and pending flushes.
     */
    private static final int DEQUEUE_OUTPUT_TIMEOUT_MICROS = 100000;
    /**
     * Speed-adjusted frame rate above which the render mask starts dropping frames, and the number
     * of entries that mask holds.
     */
    private static final int MAX_FRAME_RATE_AT_FRAME_DROPPING = 30;

    private final VideoDecoder videoDecoder;
    private final long targetTimeMicros;
    private final boolean useFastForwardWhenBehind;
    private boolean pauseAfterFirstFrameRendered;
    private TimeoutTask renderTimeoutTask;
    private final int renderTimeoutMillis;
    private final int frameRate;
    private FrameStepInfo frameStepInfo;
    /**
     * Wall-clock time of the last released frame; recorded only when useFastForwardWhenBehind is
     * off and used for re-sync.
     */
    private long lastFrameRenderedTimeMillis;

    /* Used for re-sync when rendering falls behind. */
    private long lastFrameExpectedPresentationTimeMillis;

    /**
     * Wall-clock time pauseStream was called; resumeStream uses it to measure the pause.
     */
    private long pausedTimestampMillis;
    /**
     * Presentation time in milliseconds divided by the playback speed, taken from the frame that
     * last anchored pacing.
     */
    private long baseTimestampMillis;

    /**
     * Wall-clock time at which that anchoring frame was handled.
     */
    private long baseTimeMillis;
    /**
     * Stays false until a frame at or after targetTimeMicros arrives, and is never cleared again.
     */
    private boolean targetTimeReached;

    private boolean renderingStarted;

    /* This is a list containing one element per frame we want to render, for one second. This way
     * we can check, on a frame by frame basis, if we should render the current frame or just skip
     * it, based on the playback speed. */
    private final Set<Integer> frameIndexRenderMask = new HashSet<>();
    /**
     * Counts every output buffer handled in the default branch and indexes into the render mask.
     */
    private int frameCount = 0;
    /**
     * Makes the next frame re-anchor the base times; also selects the frame after which
     * pauseAfterFirstFrameRendered pauses.
     */
    private boolean isFirstFrame = true;

    private float playbackSpeed = 1.0f;
    private boolean playbackSpeedChanged;
    private float playbackSpeedAdjustedFrameRate;

    /**
     * Last timestamp reported to the controller, reset to 0 when the end of stream is reached.
     */
    private long lastKnownRenderedPtsMicro = 0;

    VideoRenderingClient(VideoController videoController, VideoDecoder videoDecoder,
                         StreamRequest streamRequest, long videoDecoderStartTime) {
        super(videoController, VideoController.ThreadClient.VIDEO_RENDER_CLIENT);

        this.videoDecoder = videoDecoder;
        this.targetTimeMicros = calculateTargetTime(streamRequest, videoDecoderStartTime);
        this.useFastForwardWhenBehind = streamRequest.useFastForwardWhenBehind();
        this.pauseAfterFirstFrameRendered = streamRequest.pauseAfterFirstFrameRendered();

        renderTimeoutMillis = calculateRenderTimeout(streamRequest.getRenderTimeoutInMillis(),
                AudioSyncHelper.hasAudioStream());
        renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);

        // Wakes the loop when the controller is stopping so it can see the stopping state and
        // leave.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState newState) {
                if (newState == VideoState.STOPPING) {
                    continueExecution(false);
                }
            }
        });

        // Falls back to 15 fps when the request gives no positive rate.
        frameRate = streamRequest.getFrameRate() > 0 ? streamRequest.getFrameRate() : StreamingHelper.DEFAULT_FRAME_RATE;
        calculateFrameRateAdjustments();
    }

    /**
     * Recomputes the render mask and flags the next frame to re-anchor pacing at the new speed.
     */
    void setPlaybackSpeed(float newSpeed) {
        this.playbackSpeed = newSpeed;
        calculateFrameRateAdjustments();
        playbackSpeedChanged = true;

        AxisLog.d("Playback speed set to " + newSpeed);
    }

    /**
     * Stops the watchdog so a deliberate pause is not reported as a render timeout.
     */
    @Override
    public void pauseStream() {
        pausedTimestampMillis = System.currentTimeMillis();
        isStreamPaused = true;
        renderTimeoutTask.stop();
    }

    /**
     * The next frame also re-anchors pacing because isFirstFrame is set, and a fresh timeout task
     * replaces the stopped one.
     */
    @Override
    public void resumeStream() {
        continueExecution(true);
        // This is for realigning the base timestamps
        long pausedTimeDeltaMillis = System.currentTimeMillis() - pausedTimestampMillis;
        pausedTimestampMillis = 0;
        baseTimestampMillis += pausedTimeDeltaMillis;
        baseTimeMillis = System.currentTimeMillis();
        isFirstFrame = true;

        // When resuming the stream, pause after first frame rendered is ignored
        pauseAfterFirstFrameRendered = false;

        renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);
        renderTimeoutTask.start();
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup Rendering Client");
    }

    /**
     * Runs until the controller is stopping, an error ends the loop, or the end-of-stream buffer
     * is seen; the watchdog runs for the whole loop and is stopped on exit.
     */
    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in Rendering Client");
        renderTimeoutTask.start();

        while (!videoController.isStopping()) {
            // While a back step waits for its flush, no output buffer is dequeued.
            if (videoDecoder.isFlushNeeded()) {
                continue;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int index;

            try {
                index = videoDecoder.getDecoder().dequeueOutputBuffer(bufferInfo, DEQUEUE_OUTPUT_TIMEOUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG, "Illegal state in MediaCodec, either too high resolution or surface was removed by user pressing back.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                break;
            }

            switch (index) {
                // Nothing decoded within the 100 ms timeout; bufferInfo stays unfilled, so the
                // end-of-stream check below does not trigger.
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    AxisLog.v(TAG, "INFO_TRY_AGAIN_LATER -no output from decoder available");
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    AxisLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat;

                    try {
                        outputFormat = videoDecoder.getDecoder().getOutputFormat();
                    } catch (IllegalStateException e) {
                        AxisLog.e("Illegal state in MediaCodec, failed to get output format.");
                        videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                        break;
                    }

                    AxisLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + outputFormat);
                    // Reports the decoder's actual output dimensions to the controller.
                    videoController.newMediaSize(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                            outputFormat.getInteger(MediaFormat.KEY_HEIGHT));

                    break;
                default:
                    // Only buffers carrying data restart the watchdog, so a stream of empty
                    // buffers still times out.
                    if (!isEmpty(bufferInfo) && !isStreamPaused) {
                        renderTimeoutTask.reset();
                    }

                    // Read before synchronizeDisplayRate, because the pacing code clears
                    // isFirstFrame.
                    boolean pauseStreamAfterRender = isFirstFrame && pauseAfterFirstFrameRendered;
                    // Pacing may sleep here and decides whether the frame is on time; the render
                    // mask then may drop it at high speeds.
                    boolean shouldRender = synchronizeDisplayRate(bufferInfo);
                    shouldRender = shouldRender && shouldRenderFrame();

                    // A back step may have been requested during the pacing sleep; the flush that
                    // follows invalidates this buffer index, so it is dropped without release.
                    if (videoDecoder.isFlushNeeded()) {
                        continue;
                    }

                    if (!videoController.isStopping()) {
                        try {
                            // Checks if we are doing a frameStep and have not yet reached the target.
                            if (isFrameStepping() && !videoDecoder.isFrameRenderTargetReached()) {
                                AxisLog.v("Target frame not yet reached for frame step, skip rendering this frame");

                                videoDecoder.getDecoder().releaseOutputBuffer(index, false);
                                videoDecoder.increaseRenderedFrameCount();
                                continue;
                            }

                            // A frame-step request forces the frame to be drawn even if pacing or
                            // the mask said to skip it.
                            shouldRender = shouldRender || isFrameStepping();
                            videoDecoder.getDecoder().releaseOutputBuffer(index, shouldRender);
                            videoDecoder.increaseRenderedFrameCount();
                            // One step request covers exactly one released frame.
                            clearFrameStepInfo();

                            // Pausing only after a frame was actually drawn means skipped frames,
                            // such as those before the target time, do not pause the stream.
                            if (pauseStreamAfterRender && shouldRender) {
                                AxisLog.d("First frame has been rendered, now pausing stream");
                                pauseStream();
                                videoController.pause();
                                pauseAfterFirstFrameRendered = false;
                            }

                            // These feed the re-sync check in calculateDisplayDelayInMillis.
                            if (!useFastForwardWhenBehind) {
                                lastFrameRenderedTimeMillis = System.currentTimeMillis();
                                lastFrameExpectedPresentationTimeMillis = bufferInfo.presentationTimeUs / 1000;
                            }
                        } catch (IllegalStateException e) {
                            AxisLog.e("Illegal state in MediaCodec, failed to release output buffer.");
                            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                            break;
                        }

                        // Rendering-started is reported once, on the first frame actually drawn.
                        if (shouldRender) {
                            if (!renderingStarted) {
                                videoController.renderingStarted();
                                renderingStarted = true;
                            }

                            long ptsMicro;
                            // The end-of-stream buffer reports a timestamp just after the last
                            // one, for example 5,000,000 becomes 5,001,000 microseconds, so
                            // reported time keeps moving forward.
                            if (isFlagSet(bufferInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                                // Set the time a millisecond after the last rendered PTS.
                                ptsMicro = lastKnownRenderedPtsMicro+END_OF_STREAM_MICRO_OFFSET;
                            } else {
                                ptsMicro = bufferInfo.presentationTimeUs;
                            }
                            videoController.notifyNewTimestampInMicroseconds(ptsMicro);
                            lastKnownRenderedPtsMicro = ptsMicro;
                        }

                        AxisLog.v(TAG, "FRAME " + (shouldRender ? "RENDERED" : "SKIPPED") + ": " + frameCount + ":" + bufferInfo.presentationTimeUs);
                    }

                    frameCount++;

                    break;
            }

            // All decoded frames have been rendered, we can stop rendering
            if (isFlagSet(bufferInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                AxisLog.d(TAG, "BUFFER_FLAG_END_OF_STREAM, stop rendering.");
                lastKnownRenderedPtsMicro = 0;
                videoController.done();
                break;
            }
        }

        renderTimeoutTask.stop();
    }

    /**
     * Wakes the loop so it can notice the stop, then stops the watchdog.
     */
    @Override
    protected void clientStop() {
        continueExecution(false);
        renderTimeoutTask.stop();
    }

    /**
     * Stores the request for the loop; it is cleared after the next released frame.
     */
    @Override
    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        this.frameStepInfo = frameStepInfo;

        // In case we are paused, we just make sure we go through the rendering loop again and
        // handle the frame step request.
        continueExecution(false);
    }

    private boolean isFrameStepping() {
        return frameStepInfo != null;
    }

    /**
     * Checks whether the buffer info describes an empty buffer.
     *
     * @param bufferInfo    buffer info to check.
     * @return              true if size, offset, flags and presentation time are all zero.
     */
    private boolean isEmpty(MediaCodec.BufferInfo bufferInfo) {
        // A buffer with size, offset, flags and presentation time all 0 carries no data and does
        // not count as activity for the watchdog.
        if (bufferInfo.size == 0 && bufferInfo.offset == 0 && bufferInfo.flags == 0 && bufferInfo.presentationTimeUs == 0) {
            AxisLog.w(TAG, "Bad bufferInfo=" + bufferInfo);
            return true;
        }
        return false;
    }

    /**
     * Sleeps to regulate the frame rate to ensure the desired rate. This is also checked to make
     * sure we have reached the desired timestamp before determining the sleep time.
     *
     * @param bufferInfo used to take presentation time in microseconds from.
     * @return              true if the frame should be rendered.
     */
    private boolean synchronizeDisplayRate(MediaCodec.BufferInfo bufferInfo) {
        // Frame steps skip target-time checks and pacing entirely.
        if (frameStepInfo != null) {
            return true;
        }

        if (!targetTimeReached) {
            // Frames are skipped until one reaches the requested start time; from then on the
            // check is never made again.
            if (bufferInfo.presentationTimeUs < targetTimeMicros) {
                AxisLog.d(TAG, "Target time not reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            }

            AxisLog.d(TAG, "Target time reached. " + bufferInfo.presentationTimeUs + ":" + targetTimeMicros);
            targetTimeReached = true;
        }

        long sleep = calculateDisplayDelayInMillis(bufferInfo);

        if (sleep > 0) {
            // A required wait longer than the render timeout is reported as a render timeout and
            // the frame is not drawn.
            if (sleep > renderTimeoutMillis) {
                setRenderTimedOutError();
                return false;
            }

            AxisLog.v(TAG, "Sleeping " + sleep + " ms");
            // The wait uses a lock, not a plain sleep, so a notify on synchronizeFrameLock can end
            // it early.
            synchronized (synchronizeFrameLock) {
                try {
                    synchronizeFrameLock.wait(sleep);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        // A frame step that arrived during the wait forces rendering; otherwise the result comes
        // from sleepIfPaused.
        return isFrameStepping() || sleepIfPaused();
    }

    private boolean shouldRenderFrame() {
        // All frames are drawn unless the speed is above normal and the speed-adjusted rate
        // reaches 30 fps.
        if (playbackSpeedAdjustedFrameRate < MAX_FRAME_RATE_AT_FRAME_DROPPING ||
                playbackSpeed <= 1.001f) {
            return true;
        }

        synchronized (frameIndexRenderMask) {
            // frameCount is reduced into one second's worth of frames; at 60 adjusted fps only the
            // 30 even positions are in the mask, so every other frame is drawn.
            return frameIndexRenderMask.contains(frameCount % Math.round(playbackSpeedAdjustedFrameRate));
        }
    }

    /**
     * This gets difference between presentation time and system time.
     *
     * @param bufferInfo    used to take presentation time in microseconds from.
     * @return              delay in milliseconds.
     */
    private long calculateDisplayDelayInMillis(MediaCodec.BufferInfo bufferInfo) {

        // Converted to milliseconds so it can be compared with wall-clock time.
        long expectedPresentationTimeMillis = bufferInfo.presentationTimeUs / 1000;

        // Re-anchoring makes this frame render immediately, and later frames are timed relative to
        // it.
        if (isFirstFrame || playbackSpeedChanged) {
            // We reset the base timestamps, to the timestamp of the first frame, or when
            // playback speed has been changed.
            isFirstFrame = false;
            playbackSpeedChanged = false;

            return resetBaseTimes(expectedPresentationTimeMillis);
        }

        // Only without fast-forward: if rendering is behind, pacing is re-anchored instead of
        // racing to catch up; with fast-forward, late frames get a negative delay, are not waited
        // for, and catch up as fast as they decode.
        if (!useFastForwardWhenBehind && bufferInfo.presentationTimeUs > 0) {
            long diffRenderedToExpectedPresentationTimeMillis = expectedPresentationTimeMillis -
                    lastFrameExpectedPresentationTimeMillis;
            long diffRenderedToRealTimeMillis = System.currentTimeMillis() - lastFrameRenderedTimeMillis;

            // Re-sync when more real time has passed since the last rendered frame than
            // presentation time.
            if (diffRenderedToRealTimeMillis > diffRenderedToExpectedPresentationTimeMillis) {
                long diffToExpectedInMillis = diffRenderedToRealTimeMillis - diffRenderedToExpectedPresentationTimeMillis;

                AxisLog.v(TAG, "Render re-sync adjusted. Was off with: " + diffToExpectedInMillis + " ms.");
                return resetBaseTimes(expectedPresentationTimeMillis);
            }
        }

        // Scaled presentation time since the anchor; at speed 2, anchored at 10,000 ms (base
        // 5,000) and reaching 10,100 ms gives 5,050 - 5,000 = 50 ms.
        long timeDeltaMillisSinceStart = (long) (expectedPresentationTimeMillis / playbackSpeed) -
                baseTimestampMillis;

        // Positive means wait this many milliseconds; zero or negative means the frame is due or
        // late.
        return (baseTimeMillis + timeDeltaMillisSinceStart) - System.currentTimeMillis();
    }

    private long resetBaseTimes(long expectedPresentationTimeMillis) {
        // Stores the scaled timestamp, divided by the playback speed, so it can be compared
        // directly with the scaled value in calculateDisplayDelayInMillis.
        baseTimestampMillis = (long) (expectedPresentationTimeMillis / playbackSpeed);
        baseTimeMillis = System.currentTimeMillis();

        return 0;
    }

    /**
     * On expiry the task reports a render timeout through the controller.
     */
    private TimeoutTask createTimeoutTask(int renderTimeout) {
        AxisLog.d(TAG, "Creating Render timeout task with timeout:" + renderTimeout);
        return new TimeoutTask("RenderingTimeoutTask - " + threadClient, new Runnable() {
            @Override
            public void run() {
                setRenderTimedOutError();
            }
        }, renderTimeout);
    }

    /**
     * For example a 5000 ms timeout becomes 10000 ms when the stream has audio.
     */
    private int calculateRenderTimeout(int defaultTimeoutInMillis, boolean hasAudioStream) {
        // If there is an audio stream, the render timeout is doubled.
        if (hasAudioStream) {
            AxisLog.d(TAG, "Render timeout extended because of audio stream!");
            defaultTimeoutInMillis = defaultTimeoutInMillis * 2;
        }

        return defaultTimeoutInMillis;
    }

    private void setRenderTimedOutError() {
        videoController.error(VideoController.Error.RENDER_TIMEOUT);
        AxisLog.e(TAG, "Render thread received no valid frames.");
    }

    /**
     * For example 15 fps at speed 3 gives 45 adjusted fps and a ratio of 1.5, so the mask holds 0,
     * 2, 3, 5, 6 and so on: 30 of every 45 frames are drawn.
     */
    private void calculateFrameRateAdjustments() {
        // Frame rate supplied via the constructor, adapted to the playback speed to make code
        // easier to reason about.
        playbackSpeedAdjustedFrameRate = frameRate * playbackSpeed;

        synchronized (frameIndexRenderMask) {
            frameIndexRenderMask.clear();
            float ratio = playbackSpeedAdjustedFrameRate / (float) MAX_FRAME_RATE_AT_FRAME_DROPPING;
            // At or above 30 adjusted fps the ratio is at least 1, so the 30 rounded values are
            // all distinct; below that the mask is not consulted.
            for (int i = 0; i < MAX_FRAME_RATE_AT_FRAME_DROPPING; i++) {
                frameIndexRenderMask.add(Math.round(i*ratio));
            }

            AxisLog.d(TAG, "Render mask re-populated for frame rate: " + frameRate + ", playback speed: " + playbackSpeed + ", speed adjusted frame rate: " + playbackSpeedAdjustedFrameRate + ", max frame rate at frame dropping: " + MAX_FRAME_RATE_AT_FRAME_DROPPING + ". Result: " + frameIndexRenderMask);
        }
    }

    private void clearFrameStepInfo() {
        if (frameStepInfo != null) {
            frameStepInfo = null;
        }
    }

    /**
     * True only when every bit of checkFlag is set in flags.
     */
    private boolean isFlagSet(int flags, int checkFlag) {
        return (flags & checkFlag) == checkFlag;
    }
}
