/*
 * Coordinates up to three StreamStarter instances for one surface: a foreground stream that plays,
 * a background stream opened while the foreground keeps playing so it can replace it without a
 * gap, and an enqueued stream preloaded for a request expected next. Public calls synchronize on
 * the manager, choose the slot for a new request, and tear down or promote the other slots. The
 * three listeners react to each starter's open and done events and promote or restart streams.
 * Speed, audio and frame-stepping settings live here and are copied into each starter when it is
 * created, so they survive stream swaps, and AudioSyncHelper frame info is reset whenever the
 * stream feeding the surface changes.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

public class StreamingManager {

    /**
     * Callback to give information about the streaming state.
     */
    public interface StreamingManagerListener {
        /**
         * Called when an asynchronous transition is started.
         *
         * @param request StreamRequest that describes stream parameters.
         */
        void transitionStart(StreamRequest request);

        /**
         * Called when an asynchronous transition ended.
         *
         * @param request StreamRequest that describes stream parameters.
         * @param error Type of error if any error was found.
         */
        void transitionEnd(StreamRequest request, VideoController.Error error);

        /**
         * Called when the current VideoController is updated.
         *
         * @param videoController New VideoController that is now associated with the playback.
         */
        void videoControllerUpdated(VideoController videoController);
    }

    // The threads that are used to do the streams.
    private StreamStarter foregroundStream;
    /**
     * Set only by launchBackgroundStreamAsync; backgroundStreamListener either promotes it to
     * foregroundStream or clears it, and startStreamAsync discards it when a newer request
     * arrives.
     */
    private StreamStarter backgroundStream;
    /**
     * Preloaded starter driven by enqueuedStreamListener; it reaches the surface only when
     * startStreamAsync gets a request with the same id, through forwardStreamToSurface.
     */
    private StreamStarter enqueuedStream;

    private final SurfaceProvider surfaceProvider;
    private final StreamingManagerListener streamingManagerListener;

    /**
     * Values close to base speed are stored as exactly 1.0; audio is enabled on a starter only
     * while this stays near base speed.
     */
    private float playbackSpeed = 1.0f;
    /**
     * User audio preference; a starter's real audio state can differ because speed and
     * initialAudioOff are combined with it when it is applied.
     */
    private boolean isAudioOn = true;
    private boolean isFrameSteppingEnabled = false;

    // The listener during normal operation.
    private final StreamStarter.StreamSetupListener foregroundStreamListener =
            new StreamStarter.StreamSetupListener() {
                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }

                @Override
                public void streamOpened(boolean videoOpen,
                                         final FFmpegClient client,
                                         final VideoController newVideoController,
                                         final StreamRequest request,
                                         final StreamStarter.StreamSetupAck streamSetupAck) {
                    // A foreground stream is accepted as soon as its video opens; on failure it is
                    // denied, and done does nothing for this listener.
                    if (videoOpen) {
                        streamSetupAck.acceptStream();
                        return;
                    }
                    streamSetupAck.denyStream();
                }

                @Override
                public void done(final StreamRequest request, final VideoController.Error e) {
                }
            };

    // The listener during a background stream. It watches for the parent stream to close, and
    // if opens fires off the a transitionEnd() listener callback.
    private final StreamStarter.StreamSetupListener backgroundStreamListener =
            new StreamStarter.StreamSetupListener() {
                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }


                @Override
                public synchronized void streamOpened(boolean videoOpen,
                                                      FFmpegClient client,
                                                      final VideoController newVideoController,
                                                      final StreamRequest request,
                                                      final StreamStarter.StreamSetupAck streamSetupAck) {
                    // For a seamless switch the old foreground is torn down silently first, and
                    // the background stream is promoted and accepted only in the teardown
                    // callback. The callback takes the manager lock itself, because this method
                    // locks the listener object, not the manager, and the callback may run after
                    // it returns.
                    if (foregroundStream != null && videoOpen) {
                        foregroundStream
                                .teardownSilently(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (StreamingManager.this) {
                                            AxisLog.v("Foreground stream was killed." +
                                                    " Forwarding the background stream.");
                                            AudioSyncHelper.resetFrameInfo();
                                            foregroundStream = backgroundStream;
                                            backgroundStream = null;
                                            streamSetupAck.acceptStream();
                                        }
                                    }
                                });
                    } else {
                        // Reached when the video failed to open or when no foreground stream is
                        // left to replace, for example after teardownStreams.
                        AxisLog.e("Illegal state or seamless stream failed to open.");
                        // Just reject the whole stream.
                        streamSetupAck.denyStream();
                        synchronized (StreamingManager.this) {
                            if (backgroundStream != null
                                    && backgroundStream.getStreamRequest() == request) {
                                backgroundStream = null;
                            }
                        }
                    }
                }

                @Override
                public void done(final StreamRequest request, final VideoController.Error e) {
                    // Reports the controller of the stream that took over and closes the
                    // transition opened by transitionStart in startStreamAsync.
                    streamingManagerListener.videoControllerUpdated(request.getVideoController());
                    streamingManagerListener.transitionEnd(request, e);
                }
            };

    private final StreamStarter.StreamSetupListener enqueuedStreamListener =
            new StreamStarter.StreamSetupListener() {
                @Override
                public SurfaceProvider requestingSurfaceProvider() {
                    return surfaceProvider;
                }


                // The preload is never accepted or denied here; it waits until
                // forwardStreamToSurface calls acceptStream on it.
                @Override
                public void streamOpened(boolean videoOpen,
                                         FFmpegClient client,
                                         final VideoController videoController,
                                         final StreamRequest request,
                                         final StreamStarter.StreamSetupAck streamSetupAck) {
                    // Ignore.
                }

                @Override
                public void done(final StreamRequest request, final VideoController.Error e) {
                    AxisLog.d("Forwarded stream done " +
                            StreamingHelper.hideCredentials(request.getRequestId()) + e);
                    // check if it is a timeout but we have a enqueed stream with same request id
                    // that is done with openings and waiting to be launched;
                    // in that case the enqueued stream is started again
                    if (e == VideoController.Error.OPENING_STREAM_TIMEOUT && enqueuedStream != null
                            && enqueuedStream.getStreamRequest().getRequestId().equals(
                            request.getRequestId())) {
                        AxisLog.d("Enqueued stream has timed-out, reset.");
                        startEnqueueStreamAsync(request);
                    }

                    // if the enqueued stream was closed,
                    // we should continue to play in the foreground in this case
                    if (e == VideoController.Error.STREAM_CLOSED) {
                        AxisLog.d("Enqueued stream is closed, launch stream in foreground");
                        launchForegroundStreamAsync(request, false);
                    }
                }
            };

    public StreamingManager(SurfaceProvider surfaceProvider,
                            StreamingManagerListener streamingManagerListener) {
        this.surfaceProvider = surfaceProvider;
        this.streamingManagerListener = streamingManagerListener;
    }

    /**
     * Clears the foreground and background slots; the enqueued stream is left for clearQueue.
     */
    public synchronized void teardownStreams() {
        if (foregroundStream != null) {
            foregroundStream.teardown(null);
            foregroundStream = null;
        }
        if (backgroundStream != null) {
            backgroundStream.teardown(null);
            backgroundStream = null;
        }
        AudioSyncHelper.resetFrameInfo();
    }

    /**
     * Resets buffers of the active starters only, not the preload; launchForegroundStreamAsync
     * calls this before it overwrites the foreground slot.
     */
    public synchronized void resetBuffers() {
        if (foregroundStream != null) {
            foregroundStream.reset();
        }
        if (backgroundStream != null) {
            backgroundStream.reset();
        }
        AudioSyncHelper.resetFrameInfo();
    }

    /**
     * Order of decisions: a live preload with the same request id is promoted; otherwise any
     * pending background stream is dropped; then, if the foreground is playing and allowSeamless
     * is true, the request opens in the background; else it becomes the new foreground, after the
     * old one is torn down. Example: foreground playing, allowSeamless true, no preload match
     * gives transitionStart then a background launch.
     */
    public synchronized void startStreamAsync(final StreamRequest streamRequest,
                                              final boolean allowSeamless,
                                              final boolean initialAudioOff) {

        if (isStreamEnqueued(streamRequest)) {
            if (foregroundStream == null) {
                AxisLog.d("Preloaded clip found, forward stream");
                forwardStreamToSurface(initialAudioOff);
                return;
            }
            // Promotion waits for the silent teardown to finish and re-acquires the manager lock
            // in the callback, since it may run outside this call.
            foregroundStream.teardownSilently(new Runnable() {
                @Override
                public void run() {
                    synchronized (StreamingManager.this) {
                        AxisLog.v("Foreground stream was killed. Forwarding the background" +
                                " stream.");
                        forwardStreamToSurface(initialAudioOff);
                    }
                }
            });

            return;
        }


        // Only one background stream exists at a time, so a newer request supersedes an unfinished
        // seamless switch.
        if (backgroundStream != null) {
            AxisLog.v("Background stream was not null, tearing it down.");
            backgroundStream.teardownSilently(null);
            backgroundStream = null;
        }

        if (foregroundStream != null && foregroundStream.isPlaying() &&
                allowSeamless) {
            AxisLog.v("Starting a seamless background stream.");
            streamingManagerListener.transitionStart(streamRequest);
            launchBackgroundStreamAsync(streamRequest);
        } else {
            if (foregroundStream == null) {
                launchForegroundStreamAsync(streamRequest, initialAudioOff);
            } else {
                // The new foreground starter is created only after the old one has finished
                // tearing down; launchForegroundStreamAsync is synchronized itself, so the
                // callback needs no extra lock.
                foregroundStream.teardown(new Runnable() {
                    @Override
                    public void run() {
                        launchForegroundStreamAsync(streamRequest, initialAudioOff);
                    }
                });
            }
        }
    }

    /**
     * Applied to the foreground without the speed check; the preload and later starters pick up
     * the preference when created or when the speed changes.
     */
    public synchronized void setAudioOn(boolean audioOn) {
        this.isAudioOn = audioOn;
        if (foregroundStream != null) {
            foregroundStream.setAudioOn(audioOn);
        }
    }

    public synchronized boolean isAudioOn() {
        // Prefers the foreground's real audio state, which may be off because of speed or
        // initialAudioOff even while the preference is on.
        return (foregroundStream == null) ? isAudioOn : foregroundStream.isAudioOn();
    }

    /**
     * Read only when a StreamStarter is constructed, so it affects streams started afterwards.
     */
    public void setEnableFrameStepping(boolean enable) {
        isFrameSteppingEnabled = enable;
    }

    public synchronized boolean isFrameSteppingEnabled() { return isFrameSteppingEnabled; }

    /**
     * Sets the current playback speed. A value of 1.0 plays in realtime, lower values plays slower
     * and higher values plays faster.
     *
     * @param playbackSpeed The new playback speed.
     */
    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        // Example: speed 0.5 is stored as is and audio is turned off on the foreground and the
        // preload; a speed close to 1 is stored as 1.0 and audio follows isAudioOn. A background
        // stream keeps the speed it got at creation.
        boolean isPlaybackSpeedBase = FFmpegClient.isCloseToBaseSpeed(playbackSpeed);
        if (isPlaybackSpeedBase) {
            playbackSpeed = 1.0f;
        }
        this.playbackSpeed = playbackSpeed;
        if (foregroundStream != null) {
            foregroundStream.setPlaybackSpeed(this.playbackSpeed);
            foregroundStream.setAudioOn(isPlaybackSpeedBase && isAudioOn);
        }
        if (enqueuedStream != null) {
            enqueuedStream.setPlaybackSpeed(this.playbackSpeed);
            enqueuedStream.setAudioOn(isPlaybackSpeedBase && isAudioOn);
        }
    }

    public synchronized void pauseStream() {
        if (foregroundStream != null) {
            foregroundStream.pauseStream();
        }
    }

    public synchronized void resumeStream() {
        if (foregroundStream != null) {
            // Recomputes the same audio rule as setPlaybackSpeed, so a stream started with
            // initialAudioOff can get audio back on resume when the preference and speed allow.
            foregroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
            foregroundStream.resumeStream();
        }
    }

    public synchronized void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        if (foregroundStream != null) {
            foregroundStream.frameStepWithInfo(frameStepInfo);
        }
    }

    public synchronized long getCreationTime() {
        // Returns -1 when there is no foreground stream.
        return (foregroundStream == null) ? -1 : foregroundStream.getCreationTime();
    }

    public synchronized boolean hasEnqueuedStream() {
        return enqueuedStream != null;
    }

    public synchronized void clearQueue() {
        if (enqueuedStream != null) {
            enqueuedStream.teardownSilently(null);
        }
        enqueuedStream = null;
    }

    /**
     * A repeated request for a live preload is ignored; any other preload is discarded first,
     * since only one slot exists. The new preload starts with the current audio and speed
     * settings.
     */
    public synchronized void startEnqueueStreamAsync(final StreamRequest streamRequest) {
        if (isStreamEnqueued(streamRequest)) {
            AxisLog.d("Stream already enqueued, skipping");
            return;
        }
        clearQueue();
        enqueuedStream = new StreamStarter(streamRequest, enqueuedStreamListener, false,
                isFrameSteppingEnabled);
        enqueuedStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        enqueuedStream.setPlaybackSpeed(playbackSpeed);
        enqueuedStream.start();
        AxisLog.d("Stream enqueued");
    }

    /**
     * Matches by request id only, and a null id never matches; a preload whose controller is
     * stopped or stopping counts as absent, so it gets replaced.
     */
    private synchronized boolean isStreamEnqueued(StreamRequest streamRequest) {
        return enqueuedStream != null
                && streamRequest.getRequestId() != null
                && streamRequest.getRequestId().equals(enqueuedStream.getStreamRequest()
                .getRequestId())
                && !enqueuedStream.getVideoController().isStopped()
                && !enqueuedStream.getVideoController().isStopping();
    }

    // Start streams
    private synchronized void launchForegroundStreamAsync(StreamRequest streamRequest,
                                                          final boolean initialAudioOff) {
        // Resets the old starters and AudioSyncHelper before the slot is overwritten.
        resetBuffers();
        foregroundStream = new StreamStarter(streamRequest, foregroundStreamListener, true,
                isFrameSteppingEnabled);
        // initialAudioOff affects only the start; later setAudioOn, resumeStream or
        // setPlaybackSpeed calls can turn audio on.
        foregroundStream.setAudioOn(isAudioOn
                        && FFmpegClient.isCloseToBaseSpeed(playbackSpeed)
                        && !initialAudioOff);
        foregroundStream.setPlaybackSpeed(playbackSpeed);
        // The listener gets the new controller before start, so it can observe the stream from its
        // beginning.
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        foregroundStream.start();
    }

    private synchronized void launchBackgroundStreamAsync(StreamRequest streamRequest) {
        backgroundStream = new StreamStarter(streamRequest, backgroundStreamListener, true,
                isFrameSteppingEnabled);
        // Unlike a foreground launch, initialAudioOff does not apply to a background stream.
        backgroundStream.setAudioOn(isAudioOn
                && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        backgroundStream.setPlaybackSpeed(playbackSpeed);
        backgroundStream.start();
    }

    // Take the enqueued stream and set it as the current stream.
    // Note this needs to be called when synchronized.
    private synchronized void forwardStreamToSurface(final boolean initialAudioOff) {
        // Callers check isStreamEnqueued first, so enqueuedStream is non-null here. Audio follows
        // the preference and speed, and also needs the preload to be playing and initialAudioOff
        // to be false. Tearing down and clearing backgroundStream stops a pending seamless switch
        // from taking the surface afterwards.
        foregroundStream = enqueuedStream;
        foregroundStream.setAudioOn(foregroundStream.isPlaying() && !initialAudioOff
                && isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        foregroundStream.acceptStream();
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        AudioSyncHelper.resetFrameInfo();
        if (backgroundStream != null) {
            backgroundStream.teardownSilently(null);
        }
        backgroundStream = null;
        enqueuedStream = null;
    }
}
