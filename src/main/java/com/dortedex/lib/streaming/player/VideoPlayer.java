/*
 * Plays streams in one view through a StreamingManager built for it: each start, seamless start or
 * preload first records its request in a short newest-first list, then hands it to the manager.
 * When the manager reports a different controller on screen, follow moves the player's controller
 * listeners from the old controller to the new one, gives it the view as its surface and adopts
 * its state. Controller callbacks are turned into player enums and passed to the listener lists.
 * Time callbacks also refresh a cached millisecond timestamp whose base is either the manager's
 * creation time or the event start of the request matched to that controller. cleanUp stops all
 * streams and detaches every listener.
 */
package com.dortedex.lib.streaming.player;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.OnTimeChangedListener;
import com.dortedex.lib.streaming.internal.StreamingManager;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.ui.VideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays streams in a VideoView. Streams start, switch seamlessly or are preloaded through the
 * StreamingManager; the player follows the VideoController of the stream on screen and tells its
 * listeners, on the main thread, of state changes, errors, frame times and stream transitions.
 */
public class VideoPlayer {

    public interface StateChangedListener {
        void onStateChanged(VideoPlayerState newState);
    }

    public interface ErrorListener {
        void onError(VideoPlayerError error);
    }

    public interface TimeChangedListener {
        /**
         * Gets the controller's raw microseconds; getCurrentTimestampMillis gives the same moment
         * converted by toTimestampMillis.
         */
        void onPresentationTimestampChanged(long microSeconds);
    }

    public interface TransitionListener {
        void onStreamTransitionStart(StreamRequest streamRequest);

        /**
         * error is null when the manager reports no error, since VideoPlayerError.from maps null
         * to null.
         */
        void onStreamTransitionEnd(StreamRequest streamRequest, VideoPlayerError error);
    }

    /**
     * Asked for a new stream: when playing is resumed with no stream, or when a back step needs
     * frames from before the current stream.
     */
    public interface RequestStreamListener {
        void onStreamRequested();

        /**
         * The target is in the same time base as getCurrentTimestampMillis.
         */
        void onFrameStepBackwardsStreamRequested(long targetTimeMillis);
    }

    public enum StreamStopReason {
        /** Stopped on request. */
        STOPPED,
        /** The stream reached its end. */
        END_REACHED,
        /** An error stopped the stream. */
        ERROR
    }

    private final VideoView videoView;
    private final StreamingManager streamingManager;

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
     * during a callback without breaking the loop.
     */
    private final List<StateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TransitionListener> transitionListeners = new CopyOnWriteArrayList<>();
    private RequestStreamListener requestStreamListener;

    /**
     * Changed only through setState, which notifies only on a real change.
     */
    private volatile VideoPlayerState state = VideoPlayerState.STOPPED;
    private volatile VideoController videoController;
    /**
     * Null when the controller on screen belongs to none of the remembered requests; the time base
     * then falls back to 0 unless the manager has a creation time.
     */
    private volatile StreamRequest currentRequest;
    /**
     * The latest requests handed to the manager; the one whose controller comes on screen gives
     * the time base of its frames.
     */
    private final List<StreamRequest> startedRequests = new CopyOnWriteArrayList<>();
    /**
     * With 4 kept, a fifth start drops the oldest request, and its controller can no longer be
     * matched.
     */
    private static final int REMEMBERED_REQUESTS = 4;
    private volatile long currentTimestampMillis;

    private final OnStateChangedListener controllerStateListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(VideoState newState) {
            setState(VideoPlayerState.from(newState));
        }

        @Override
        public void onError(VideoController.Error error) {
            VideoPlayerError playerError = VideoPlayerError.from(error);
            for (ErrorListener listener : errorListeners) {
                listener.onError(playerError);
            }
        }

        // Does nothing when no request listener is set.
        @Override
        public void onNeedStreamForBackwardStep(long timeInMicros) {
            if (requestStreamListener != null) {
                requestStreamListener.onFrameStepBackwardsStreamRequested(toTimestampMillis(timeInMicros));
            }
        }
    };

    private final OnTimeChangedListener controllerTimeListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(long timeInMicros) {
            // Cached before notifying, so a listener that reads getCurrentTimestampMillis sees the
            // new value.
            currentTimestampMillis = toTimestampMillis(timeInMicros);
            for (TimeChangedListener listener : timeChangedListeners) {
                listener.onPresentationTimestampChanged(timeInMicros);
            }
        }
    };

    private final StreamingManager.StreamingManagerListener managerListener =
            new StreamingManager.StreamingManagerListener() {
                @Override
                public void transitionStart(StreamRequest request) {
                    for (TransitionListener listener : transitionListeners) {
                        listener.onStreamTransitionStart(request);
                    }
                }

                @Override
                public void transitionEnd(StreamRequest request, VideoController.Error error) {
                    VideoPlayerError playerError = VideoPlayerError.from(error);
                    for (TransitionListener listener : transitionListeners) {
                        listener.onStreamTransitionEnd(request, playerError);
                    }
                }

                @Override
                public void videoControllerUpdated(VideoController newVideoController) {
                    follow(newVideoController);
                }
            };

    public VideoPlayer(VideoView videoView) {
        this.videoView = videoView;
        // Field initializers run before the constructor body, so managerListener and the
        // controller listeners already exist here.
        this.streamingManager = new StreamingManager(videoView, managerListener);
        // Every stream keeps its last frames, so a paused stream can step back.
        streamingManager.setEnableFrameStepping(true);
    }

    public void startStreamAsync(StreamRequest streamRequest) {
        AxisLog.d("Start stream " + streamRequest.getRequestId());
        // Remembered before the manager is called, so the request is already listed whenever the
        // manager reports its controller, even during this call.
        remember(streamRequest);
        // Compared with startSeamlessStreamAsync, only the first flag differs.
        streamingManager.startStreamAsync(streamRequest, false, false);
    }

    /**
     * Opens the stream beside the one playing and switches when it is ready.
     */
    public void startSeamlessStreamAsync(StreamRequest streamRequest) {
        remember(streamRequest);
        streamingManager.startStreamAsync(streamRequest, true, false);
    }

    /**
     * Preloads a stream that a later start with the same request id takes over at once.
     */
    public void enqueueStreamRequest(StreamRequest streamRequest) {
        remember(streamRequest);
        streamingManager.startEnqueueStreamAsync(streamRequest);
    }

    public boolean hasEnqueuedStream() {
        return streamingManager.hasEnqueuedStream();
    }

    public void clearQueue() {
        streamingManager.clearQueue();
    }

    public void stopStreamAsync() {
        // Leaves a preloaded stream queued; cleanUp clears the queue as well.
        streamingManager.teardownStreams();
    }

    public void pauseStream() {
        streamingManager.pauseStream();
    }

    /**
     * Resumes a paused stream; with no stream playing, asks for one.
     */
    public void resumeStream() {
        // A paused stream resumes in place. Stopped or stopping asks the listener for a new
        // stream. Any other state, or no listener, does nothing.
        if (state == VideoPlayerState.PAUSED) {
            streamingManager.resumeStream();
        } else if ((state == VideoPlayerState.STOPPED || state == VideoPlayerState.STOPPING)
                && requestStreamListener != null) {
            requestStreamListener.onStreamRequested();
        }
    }

    public void nextFrame() {
        // Stepping works because the constructor enables frame stepping on the manager.
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Forward));
    }

    public void previousFrame() {
        // A back step past the stream's kept frames can end in onNeedStreamForBackwardStep.
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Backward));
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        streamingManager.setPlaybackSpeed(playbackSpeed);
    }

    public void setAudioOn(boolean audioOn) {
        streamingManager.setAudioOn(audioOn);
    }

    public boolean isAudioOn() {
        return streamingManager.isAudioOn();
    }

    public VideoPlayerState getState() {
        return state;
    }

    /**
     * Time of the frame on screen, in milliseconds since the epoch when the stream tells its
     * start (a recording), else since the start of the request's event.
     */
    public long getCurrentTimestampMillis() {
        // Updated only by time callbacks: 0 before the first one, and kept across controller
        // changes until the next callback.
        return currentTimestampMillis;
    }

    public VideoPlayerError getError() {
        // A local copy of the volatile field, so the null check and the call use the same
        // controller.
        VideoController controller = videoController;
        return controller == null ? null : VideoPlayerError.from(controller.getError());
    }

    public StreamStopReason getStreamStopReason() {
        VideoController controller = videoController;
        // Checks run in order: no controller means STOPPED, then a finished stream counts as
        // END_REACHED even if it also has an error, then an error gives ERROR.
        if (controller == null) {
            return StreamStopReason.STOPPED;
        }
        if (controller.isDone()) {
            return StreamStopReason.END_REACHED;
        }
        return controller.getError() != null ? StreamStopReason.ERROR : StreamStopReason.STOPPED;
    }

    public void clearFrame() {
        videoView.clearFrame();
    }

    /**
     * Stops every stream, the preloaded one too, and lets go of the listeners.
     */
    public void cleanUp() {
        // The queue is cleared first so the preloaded stream is stopped too, not left waiting.
        streamingManager.clearQueue();
        streamingManager.teardownStreams();
        VideoController controller = videoController;
        if (controller != null) {
            // Detaching means later callbacks from this controller no longer reach the player's
            // listeners.
            controller.removeOnStateChangedListener(controllerStateListener);
            controller.removeOnTimeChangedListener(controllerTimeListener);
        }
        stateChangedListeners.clear();
        errorListeners.clear();
        timeChangedListeners.clear();
        transitionListeners.clear();
        requestStreamListener = null;
    }

    public void addStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.add(listener);
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public void addTransitionListener(TransitionListener listener) {
        transitionListeners.add(listener);
    }

    public void removeTransitionListener(TransitionListener listener) {
        transitionListeners.remove(listener);
    }

    public void setRequestStreamListener(RequestStreamListener listener) {
        requestStreamListener = listener;
    }

    /**
     * Expects a non-null controller, since it is used without a check.
     */
    private void follow(VideoController newVideoController) {
        VideoController old = videoController;
        // Returning for the same controller keeps the listeners from being attached twice and
        // duplicating every callback.
        if (old == newVideoController) {
            return;
        }
        if (old != null) {
            old.removeOnStateChangedListener(controllerStateListener);
            old.removeOnTimeChangedListener(controllerTimeListener);
        }
        videoController = newVideoController;
        // Set before any callback can fire, so time conversion uses this controller's request.
        currentRequest = findRequest(newVideoController);
        newVideoController.setSurfaceProvider(videoView);
        newVideoController.addOnStateChangedListener(controllerStateListener);
        newVideoController.addOnTimeChangedListener(controllerTimeListener);
        // Syncs with a controller that may already be past its first state. setState stays silent
        // if that state equals the current one.
        setState(VideoPlayerState.from(newVideoController.getState()));
    }

    /**
     * Matches by identity; the newest matching request wins because the list is newest-first.
     */
    private StreamRequest findRequest(VideoController controller) {
        for (StreamRequest request : startedRequests) {
            if (request.getVideoController() == controller) {
                return request;
            }
        }
        return null;
    }

    /**
     * Newest at index 0, trimmed from the end. For example, after starting A, B, C, D and E the
     * list is E, D, C, B.
     */
    private void remember(StreamRequest request) {
        startedRequests.add(0, request);
        while (startedRequests.size() > REMEMBERED_REQUESTS) {
            startedRequests.remove(startedRequests.size() - 1);
        }
    }

    private void setState(VideoPlayerState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (StateChangedListener listener : stateChangedListeners) {
            listener.onStateChanged(newState);
        }
    }

    private long toTimestampMillis(long timeInMicros) {
        long base = streamingManager.getCreationTime();
        // A negative creation time means the manager has no absolute start. The base is then the
        // matched request's event start, or 0 with no match.
        if (base < 0) {
            StreamRequest request = currentRequest;
            base = request == null ? 0 : request.getEventStartTimeInMillis();
        }
        // Integer division truncates. For example, with base 1,000,000 ms and 2,501,999 µs, this
        // gives 1,000,000 + 2,501 = 1,002,501 ms.
        return base + timeInMicros / 1000;
    }
}
