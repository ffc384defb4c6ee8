package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

/**
 * Starts one stream: a VideoController, a decoder and the FFmpeg client that opens the stream.
 * Once the stream is open the listener decides, through the StreamSetupAck, whether it gets the
 * surface (accept) or is stopped (deny); the decoder waits for that surface. When the controller
 * has stopped, the decoder is released, the listener is told (unless torn down silently) and a
 * teardown's callback runs.
 */
public class StreamStarter {

    public interface StreamSetupListener {
        SurfaceProvider requestingSurfaceProvider();

        void streamOpened(boolean videoOpen, FFmpegClient client, VideoController videoController,
                          StreamRequest request, StreamSetupAck streamSetupAck);

        void done(StreamRequest request, VideoController.Error e);
    }

    public interface StreamSetupAck {
        void acceptStream();

        void denyStream();
    }

    private final StreamRequest streamRequest;
    private final StreamSetupListener listener;
    private final boolean readFramesImmediately;
    private final VideoController videoController;
    private final VideoDecoder videoDecoder;
    private final FFmpegClient ffmpegClient;

    private boolean accepted;
    private boolean streamOpened;
    private boolean silent;
    private Runnable teardownCallback;
    private boolean stopHandled;

    private final StreamSetupAck streamSetupAck = new StreamSetupAck() {
        @Override
        public void acceptStream() {
            StreamStarter.this.acceptStream();
        }

        @Override
        public void denyStream() {
            AxisLog.d("Stream denied: " + streamRequest.getRequestId());
            videoDecoder.releaseWaitingForSurface();
            videoController.stop();
        }
    };

    public StreamStarter(StreamRequest streamRequest, StreamSetupListener listener,
                         boolean readFramesImmediately, boolean frameSteppingEnabled) {
        this.streamRequest = streamRequest;
        this.listener = listener;
        this.readFramesImmediately = readFramesImmediately;
        videoController = new VideoController();
        streamRequest.setVideoController(videoController);
        videoDecoder = new VideoDecoder(streamRequest.getResolution(), streamRequest.getPreferredDecoder());
        videoDecoder.setKeepDecodedHistory(frameSteppingEnabled);
        ffmpegClient = new FFmpegClient(videoController, videoDecoder, streamRequest,
                new FFmpegClient.FFmpegClientListener() {
                    @Override
                    public void streamOpened(FFmpegClient client, boolean isStreamOpen) {
                        synchronized (StreamStarter.this) {
                            streamOpened = isStreamOpen;
                        }
                        listener.streamOpened(isStreamOpen, client, videoController, streamRequest, streamSetupAck);
                    }
                }, readFramesImmediately);
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState newState) {
                if (newState == VideoState.STOPPED) {
                    onStopped();
                }
            }
        });
    }

    public void start() {
        ffmpegClient.start();
    }

    /**
     * Gives the stream the surface; a preloaded stream then starts reading its frames.
     */
    public synchronized void acceptStream() {
        if (accepted) {
            return;
        }
        accepted = true;
        SurfaceProvider surfaceProvider = listener.requestingSurfaceProvider();
        videoController.setSurfaceProvider(surfaceProvider);
        if (surfaceProvider != null) {
            videoDecoder.setSurfaceProvider(surfaceProvider);
        }
        if (!readFramesImmediately && streamOpened) {
            ffmpegClient.startReadingFrames();
        }
    }

    public void teardown(Runnable onDone) {
        stop(onDone, false);
    }

    /**
     * Like teardown, but the listener is not told that the stream is done.
     */
    public void teardownSilently(Runnable onDone) {
        stop(onDone, true);
    }

    private void stop(Runnable onDone, boolean silently) {
        synchronized (this) {
            teardownCallback = onDone;
            silent = silently;
        }
        videoDecoder.releaseWaitingForSurface();
        if (videoController.isStopped()) {
            onStopped();
            return;
        }
        videoController.stop();
        ffmpegClient.stopStream();
    }

    private void onStopped() {
        Runnable callback;
        boolean tellListener;
        boolean alreadyHandled;
        synchronized (this) {
            callback = teardownCallback;
            teardownCallback = null;
            tellListener = !silent;
            alreadyHandled = stopHandled;
            stopHandled = true;
        }
        if (!alreadyHandled) {
            videoDecoder.release();
            if (tellListener) {
                listener.done(streamRequest, videoController.getError());
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void reset() {
        ffmpegClient.resetBuffers();
    }

    public boolean isPlaying() {
        return videoController.isPlaying();
    }

    public void setAudioOn(boolean audioOn) {
        ffmpegClient.setAudioOn(audioOn);
    }

    public boolean isAudioOn() {
        return ffmpegClient.isAudioOn();
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        ffmpegClient.setPlaybackSpeed(playbackSpeed);
    }

    public void pauseStream() {
        videoController.pause();
        ffmpegClient.pauseStream();
    }

    public void resumeStream() {
        videoController.resume();
        ffmpegClient.resumeStream();
    }

    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        ffmpegClient.frameStepWithInfo(frameStepInfo);
    }

    public long getCreationTime() {
        return streamOpened ? ffmpegClient.getCreationTime() : -1;
    }

    public StreamRequest getStreamRequest() {
        return streamRequest;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
