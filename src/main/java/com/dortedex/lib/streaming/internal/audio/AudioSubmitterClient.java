package com.dortedex.lib.streaming.internal.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the stream's AAC audio: frames are decoded with MediaCodec and written to an AudioTrack
 * on the request's audio stream. Frames are always taken from the queue, so a stream whose audio
 * is off, or can't be decoded here, never holds up the video.
 */
public class AudioSubmitterClient extends AbstractStreamClient {

    private static final int FRAME_QUEUE_SIZE = 60;
    private static final int QUEUE_TIMEOUT_MILLIS = 40;
    private static final long CODEC_TIMEOUT_MICROS = 10000;
    private static final String AAC_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;

    private final FFmpegMediaExtractor mediaExtractor;
    private final BlockingQueue<MediaFrame> frameQueue = new ArrayBlockingQueue<>(FRAME_QUEUE_SIZE);
    private volatile boolean audioOn = true;
    private boolean firstFrame = true;

    private MediaCodec decoder;
    private AudioTrack audioTrack;

    public AudioSubmitterClient(VideoController videoController, StreamRequest request,
                                FFmpegMediaExtractor mediaExtractor) {
        super(videoController, request, VideoController.ThreadClient.AUDIO_SUBMITTER_CLIENT);
        this.mediaExtractor = mediaExtractor;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
        AudioTrack track = audioTrack;
        if (track != null) {
            track.setVolume(audioOn ? 1f : 0f);
        }
    }

    public boolean isAudioOn() {
        return audioOn;
    }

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

    @Override
    public void pauseStream() {
        super.pauseStream();
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public void resumeStream() {
        super.resumeStream();
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    @Override
    protected void clientSetup() {
        byte[] config = mediaExtractor.getExtraAudioConfigurationParameters();
        AudioParameters parameters = mediaExtractor.getRtspClient().getAudioParameters();
        AudioSyncHelper.setHasAudioStream(config != null);
        if (config == null || parameters == null || parameters.getSampleRate() <= 0) {
            return;
        }
        try {
            MediaFormat format = MediaFormat.createAudioFormat(AAC_MIME, parameters.getSampleRate(),
                    Math.max(1, parameters.getChannelCount()));
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
            decoder = MediaCodec.createDecoderByType(AAC_MIME);
            decoder.configure(format, null, null, 0);
            decoder.start();
            int channelMask = parameters.getChannelCount() > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int bufferSize = AudioTrack.getMinBufferSize(parameters.getSampleRate(), channelMask, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(request.getAudioStreamType().getValue()).build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(parameters.getSampleRate())
                            .setChannelMask(channelMask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                    .setBufferSizeInBytes(Math.max(bufferSize, 4096))
                    .build();
            audioTrack.setVolume(audioOn ? 1f : 0f);
            audioTrack.play();
        } catch (Exception e) {
            AxisLog.w("Audio of the stream can't be played here: " + e);
            release();
        }
    }

    @Override
    protected void clientPlay() {
        while (!videoController.isStopping()) {
            MediaFrame frame;
            try {
                frame = frameQueue.poll(QUEUE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null || frame.getFrameData() == null) {
                continue;
            }
            long ptsMicros = mediaExtractor.getSampleTimeInMicroseconds(frame);
            if (firstFrame) {
                firstFrame = false;
                AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(ptsMicros);
            }
            if (decoder != null && audioOn && !isStreamPaused) {
                decode(frame.getFrameData(), ptsMicros);
            }
        }
    }

    @Override
    protected void clientStop() {
        frameQueue.clear();
        release();
    }

    private void decode(byte[] data, long ptsMicros) {
        try {
            int inputIndex = decoder.dequeueInputBuffer(CODEC_TIMEOUT_MICROS);
            if (inputIndex >= 0) {
                ByteBuffer input = decoder.getInputBuffer(inputIndex);
                input.clear();
                int size = Math.min(data.length, input.remaining());
                input.put(data, 0, size);
                decoder.queueInputBuffer(inputIndex, 0, size, ptsMicros, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputIndex;
            while ((outputIndex = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
                ByteBuffer output = decoder.getOutputBuffer(outputIndex);
                byte[] pcm = new byte[info.size];
                output.position(info.offset);
                output.get(pcm, 0, info.size);
                audioTrack.write(pcm, 0, pcm.length);
                decoder.releaseOutputBuffer(outputIndex, false);
            }
        } catch (IllegalStateException e) {
            AxisLog.w("Audio decoding failed, audio stops: " + e);
            release();
        }
    }

    private synchronized void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
