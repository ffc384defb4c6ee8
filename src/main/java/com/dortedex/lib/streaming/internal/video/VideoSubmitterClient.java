package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Feeds the video frames read from the stream into the decoder, keeps them in the decoder's
 * history for back steps, and runs the rendering client that draws the decoded frames. The end of
 * the stream is passed to the decoder as an end-of-stream buffer.
 */
public class VideoSubmitterClient extends AbstractStreamClient {

    private static final int FRAME_QUEUE_SIZE = 60;
    private static final int QUEUE_TIMEOUT_MILLIS = 40;
    private static final long DEQUEUE_INPUT_TIMEOUT_MICROS = 10000;

    private final VideoDecoder videoDecoder;
    private final FFmpegMediaExtractor mediaExtractor;
    private final VideoRenderingClient renderingClient;
    private final BlockingQueue<MediaFrame> frameQueue = new ArrayBlockingQueue<>(FRAME_QUEUE_SIZE);

    private boolean firstFrame = true;
    private long lastSubmittedPtsMicros;

    public VideoSubmitterClient(VideoController videoController, VideoDecoder videoDecoder,
                                StreamRequest request, FFmpegMediaExtractor mediaExtractor) {
        super(videoController, request, VideoController.ThreadClient.VIDEO_SUBMITTER_CLIENT);
        this.videoDecoder = videoDecoder;
        this.mediaExtractor = mediaExtractor;
        this.renderingClient = new VideoRenderingClient(videoController, videoDecoder, request, 0);
    }

    @Override
    public void start() {
        super.start();
        renderingClient.start();
    }

    /**
     * @return false when the queue stayed full, so the caller tries again.
     */
    public boolean addMediaFrame(MediaFrame mediaFrame) {
        try {
            return frameQueue.offer(mediaFrame, QUEUE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void clientReset() {
        frameQueue.clear();
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        renderingClient.setPlaybackSpeed(playbackSpeed);
    }

    @Override
    public void pauseStream() {
        super.pauseStream();
        renderingClient.pauseStream();
    }

    @Override
    public void resumeStream() {
        super.resumeStream();
        renderingClient.resumeStream();
    }

    /**
     * A backward step replays the decoder's history from the I-frame before the current frame;
     * with no history to step back in, the controller asks for a stream at the current time.
     */
    @Override
    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        if (frameStepInfo.getType() == FrameStepInfoType.Backward && !videoDecoder.stepBackward()) {
            videoController.notifyNoFrameFoundForBackStep(lastSubmittedPtsMicros);
            return;
        }
        renderingClient.frameStepWithInfo(frameStepInfo);
    }

    @Override
    protected void clientSetup() {
        AxisLog.d("Setup video submitter");
    }

    @Override
    protected void clientPlay() {
        boolean endOfStream = false;
        while (!videoController.isStopping() && !endOfStream) {
            if (videoDecoder.flushIfNeeded()) {
                MediaFrame historyFrame;
                while ((historyFrame = videoDecoder.popNextInHistory()) != null && !videoController.isStopping()) {
                    submit(historyFrame, false);
                }
                continue;
            }
            MediaFrame frame;
            try {
                frame = frameQueue.poll(QUEUE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null) {
                continue;
            }
            endOfStream = frame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF;
            submit(frame, true);
        }
    }

    @Override
    protected void clientStop() {
        frameQueue.clear();
    }

    private void submit(MediaFrame frame, boolean keepInHistory) {
        MediaCodec codec = videoDecoder.getDecoder();
        int index = -1;
        while (index < 0 && !videoController.isStopping()) {
            try {
                index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.e("Could not get an input buffer from the decoder: " + e);
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                return;
            }
        }
        if (index < 0) {
            return;
        }

        boolean endOfStream = frame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF;
        byte[] data = frame.getFrameData();
        int size = 0;
        long ptsMicros = lastSubmittedPtsMicros;
        if (!endOfStream && data != null) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            size = Math.min(data.length, buffer.remaining());
            buffer.put(data, 0, size);
            ptsMicros = mediaExtractor.getSampleTimeInMicroseconds(frame);
        }
        int flags = endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM
                : (frame.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        codec.queueInputBuffer(index, 0, size, ptsMicros, flags);

        if (endOfStream) {
            return;
        }
        if (keepInHistory) {
            videoDecoder.addMediaFrameToHistory(
                    new MediaFrameInfo(frame, videoDecoder.getDecodedFrameCount(), frame.isKeyFrame()));
        }
        videoDecoder.increaseDecodedFrameCount();
        lastSubmittedPtsMicros = ptsMicros;
        if (firstFrame) {
            firstFrame = false;
            AudioSyncHelper.getFirstFrameListener().onGotFirstVideoFrame(ptsMicros);
        }
    }
}
