/*
 * Wraps an Android MediaCodec video decoder that draws to a Surface, and keeps the bookkeeping
 * needed to step playback backwards. startAndWaitForDecoder blocks until setSurface supplies a
 * surface, either directly or through a SurfaceProvider callback, or until
 * releaseWaitingForSurface gives up; it then creates, configures and starts the codec. While
 * history is enabled, submitted frames go into a bounded list with the newest first. stepBackward
 * only records a target and requests a flush; flushIfNeeded then flushes the codec and finds the
 * nearest earlier I-frame, and popNextInHistory hands frames back from that I-frame forward while
 * the rendering side counts released buffers against the target.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaFormatFactory;
import com.dortedex.lib.streaming.internal.ffmpeg.InvalidCodecException;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;
import java.util.ArrayList;

public class VideoDecoder {

    /**
     * Value stepBackward puts into currentRenderingIndex until flushIfNeeded re-anchors it to the
     * found I-frame.
     */
    private static final int NO_FRAME_INDEX = -1;

    /**
     * Size of the MediaFrame history queue.
     * (i.e. This is the number of frames we can back step during playback.)
     */
    private static final int VIDEO_SUBMIT_HISTORY_QUEUE_SIZE = 100;

    private Resolution resolution;

    private MediaCodec mediaCodec;

    private Surface surface;

    /**
     * Only counted here through increaseDecodedFrameCount and read back through
     * getDecodedFrameCount.
     */
    private int decodedFrameCount;
    /**
     * Number of output buffers released so far, whether drawn or not; it drives the back-step
     * target and the frame-step comparisons below.
     */
    private int currentRenderingIndex;
    private int targetRenderFrameIndex;

    /**
     * Position in mediaFrameHistoryQueue of the next frame popNextInHistory returns, or -1 when
     * there is nothing to replay.
     */
    private int currentHistoryIndex = -1;

    private boolean keepDecodedHistory;
    /**
     * Set by stepBackward and cleared by flushIfNeeded, so one back step causes exactly one codec
     * flush.
     */
    private boolean flushIsNeeded;

    private boolean isDecodingHistory;

    private String preferredDecoder;

    /**
     * Loop condition for the surface wait; cleared both when a surface arrives and when waiting is
     * abandoned.
     */
    private boolean waitForSurface = true;
    private final Object surfaceLock = new Object();
    private final Object mediaFrameHistoryQueueLock = new Object();

    /**
     * Index 0 always holds the newest frame; addMediaFrameToHistory drops the oldest entry once
     * more than VIDEO_SUBMIT_HISTORY_QUEUE_SIZE are held.
     */
    private ArrayList<MediaFrameInfo> mediaFrameHistoryQueue =
            new ArrayList<>(VIDEO_SUBMIT_HISTORY_QUEUE_SIZE);

    public VideoDecoder(Resolution resolution) {
        this(resolution, null, null);
    }

    public VideoDecoder(Resolution resolution, Surface surface) {
        this(resolution, surface, null);
    }

    public VideoDecoder(Resolution resolution, Surface surface, String preferredDecoder) {
        this.resolution = resolution;
        this.surface = surface;
        this.preferredDecoder = preferredDecoder;
    }

    public VideoDecoder(Resolution resolution, String preferredDecoder) {
        this(resolution, null, preferredDecoder);
    }

    /**
     * Returns null until startAndWaitForDecoder has configured and started a codec.
     */
    public MediaCodec getDecoder() {
        return mediaCodec;
    }

    public void release() {
        AxisLog.d("Releasing video decoder.");
        if (mediaCodec != null) {
            AxisLog.d("Releasing media codec.");
            mediaCodec.release();
        }
    }

    /**
     * Makes a pending startAndWaitForDecoder stop waiting; it notices within one 100 ms wait slice
     * and throws InterruptedException if no surface was set.
     */
    public void releaseWaitingForSurface() {
        AxisLog.v("Any waiting for a surface can be aborted");
        waitForSurface = false;
    }

    /**
     * If the provider already has a surface it is used at once and any earlier callback is
     * cleared; otherwise the surface is handed over from the provider's available callback, which
     * also wakes startAndWaitForDecoder.
     */
    public void setSurfaceProvider(final SurfaceProvider surfaceProvider) {
        if (surfaceProvider.getSurface() != null) {
            AxisLog.v("Surface was not null, setting it to the video decoder.");
            setSurface(surfaceProvider.getSurface());
            surfaceProvider.setSurfaceAvailableRunnable(null);
        } else {
            AxisLog.v("Surface was null, setting it after its ready.");
            surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {
                @Override
                public void run() {
                    AxisLog.v("Surface is ready, setting it to the video decoder.");
                    setSurface(surfaceProvider.getSurface());
                }
            });
        }
    }

    /**
     * Called to both create a suitable decoder with, and start the decoder.
     * Will wait for a surface to be available before creating and starting the decoder, if configured.
     *
     * @param extractor                 extractor that contains video information
     * @throws InvalidCodecException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws InterruptedException
     * @throws IOException
     */
    public void startAndWaitForDecoder(FFmpegMediaExtractor extractor)
            throws InvalidCodecException, IllegalArgumentException, IllegalStateException,
            InterruptedException, IOException {
        // Waits in 100 ms slices, so the loop re-checks waitForSurface even when no notify
        // arrives.
        synchronized (surfaceLock) {
            while (surface == null && waitForSurface) {
                surfaceLock.wait(100);
            }

            // The loop can end without a surface only because waiting was cancelled.
            if (surface == null) {
                throw new InterruptedException("Waiting for a surface was stopped");
            }
        }

        if (mediaCodec != null) {
            // Release the previous codec before a new one replaces it.
            mediaCodec.release();
            this.mediaCodec = null;
        }

        AxisLog.d("Creating decoder for " + extractor.getVideoCodecName());
        MediaFormat mediaFormat = new FFmpegMediaFormatFactory().createMediaFormat(extractor, resolution);

        // A local is used so the field is replaced only after configure succeeds.
        MediaCodec mediaCodec = null;
        // If the named decoder cannot be created or the name is rejected, the error is logged and
        // creation falls back to the MIME type from the media format.
        if (preferredDecoder != null) {
            try {
                AxisLog.d("Trying to create a decoder for " + preferredDecoder);
                mediaCodec = MediaCodec.createByCodecName(preferredDecoder);
            } catch (IOException e) {
                AxisLog.w("Codec couldn't be created");
            } catch (IllegalArgumentException e) {
                AxisLog.e("Decoder name is not valid");
            }
        }

        if (mediaCodec == null) {
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            AxisLog.d("Create decoder for " + mime);
            mediaCodec = MediaCodec.createDecoderByType(mime);
        }

        AxisLog.d("Configuring mediaCodec '" + mediaCodec.getName() + "' with mediaFormat '" + mediaFormat + "' on surface '" + surface + "'");
        // Null crypto and flags 0 configure a plain decoder whose output goes straight to the
        // surface.
        try {
            mediaCodec.configure(mediaFormat, surface, null, 0);
        } catch (RuntimeException e) {
            mediaCodec.release();
            throw e;
        }

        AxisLog.d("Using decoder: " + mediaCodec.getCodecInfo().getName());
        AxisLog.d("Which supports types: ");
        for(String type : mediaCodec.getCodecInfo().getSupportedTypes()) {
            AxisLog.d(type);
        }

        // The codec must be started before any buffer is queued to or dequeued from it.
        this.mediaCodec = mediaCodec;
        try {
            this.mediaCodec.start();
        } catch (RuntimeException e) {
            this.mediaCodec = null;
            mediaCodec.release();
            throw e;
        }
    }

    /**
     * Toggle keep decoded history.
     * If set then the decoder will keep a history of decoded frames so they can be rendered again
     * during playback for example
     *
     * @param keepDecodedHistory
     */
    public void setKeepDecodedHistory(boolean keepDecodedHistory) {
        this.keepDecodedHistory = keepDecodedHistory;
    }

    /**
     * @return if decoded frames are currently kept in history.
     */
    boolean isKeepingDecodedHistory() {
        return keepDecodedHistory;
    }

    /**
     * Step back to the previous I-Frame based on what has been saved in the
     * decoded frames history.
     *
     * When calling this method a flush of the decoder is requested, after which
     * previously kept frames are resubmitted to it for rendering again.
     *
     * @return true if we were able to step back, else false.
     */
    boolean stepBackward() {
        // Needs at least two released frames, because the target is one frame before the current
        // one; for example a current index of 10 gives a target of 9.
        if (currentRenderingIndex <= 1) {
            AxisLog.d("No more frames to back to, ignoring back step.");
            return false;
        }

        // No codec work happens here; flushIfNeeded does the flush on the next call and resolves
        // the history position.
        flushIsNeeded = true;
        isDecodingHistory = true;

        targetRenderFrameIndex = currentRenderingIndex - 1;

        // Marks the rendering position as unknown until findHistoryTargetFrameIndex sets it from
        // the chosen I-frame.
        currentRenderingIndex = NO_FRAME_INDEX;

        return true;
    }

    /**
     * Replays frames in decoding order by walking from the chosen I-frame toward index 0, the
     * newest entry; returns null and clears isDecodingHistory when nothing is left.
     */
    MediaFrame popNextInHistory() {
        synchronized (mediaFrameHistoryQueueLock) {
            if (currentHistoryIndex == -1) {
                isDecodingHistory = false;
                return null;
            }

            MediaFrameInfo mediaFrameInfo = mediaFrameHistoryQueue.get(currentHistoryIndex);
            currentHistoryIndex--;

            // The frame at index 0 is the last one to replay, so decoding history ends after it is
            // returned.
            if (currentHistoryIndex <= -1) {
                isDecodingHistory = false;
            }

            return mediaFrameInfo.getMediaFrame();
        }
    }

    boolean isFlushNeeded() {
        return flushIsNeeded;
    }

    /**
     * Returns true only when a flush was pending and has now been done; the codec must already be
     * started.
     */
    boolean flushIfNeeded() {
        if (flushIsNeeded) {
            // Flushing drops every queued input and pending output buffer, so output buffer
            // indices obtained earlier are no longer valid.
            mediaCodec.flush();

            // Find the I-frame in the history to restart decoding from
            findHistoryTargetFrameIndex();

            flushIsNeeded = false;

            return true;
        }

        return false;
    }

    boolean isDecodingHistory() {
        return isDecodingHistory;
    }

    void increaseDecodedFrameCount() {
        decodedFrameCount++;
    }

    int getDecodedFrameCount() {
        return decodedFrameCount;
    }

    /**
     * Called once per released output buffer, drawn or skipped, to advance the rendering position.
     */
    void increaseRenderedFrameCount() {
        currentRenderingIndex++;
    }

    /**
     * True when the next released buffer is the target: with the target 9 and the I-frame at 5,
     * the index starts at 4, buffers 5 to 8 are skipped, and at 8 the check 8 + 1 >= 9 lets the
     * ninth frame be drawn.
     */
    boolean isFrameRenderTargetReached() {
        return currentRenderingIndex + 1 >= targetRenderFrameIndex;
    }

    /**
     * True once the buffer at the target index has itself been released.
     */
    boolean hasFrameRenderTargetBeenRendered() {
        return currentRenderingIndex >= targetRenderFrameIndex;
    }

    /**
     * Does nothing unless history is enabled, so frames submitted while it is off can never be
     * replayed.
     */
    void addMediaFrameToHistory(MediaFrameInfo mediaFrameInfo) {
        if (!keepDecodedHistory) {
            return;
        }

        synchronized (mediaFrameHistoryQueueLock) {
            mediaFrameHistoryQueue.add(0, mediaFrameInfo);

            // Only one frame is added at a time, so removing a single entry keeps the size at the
            // cap.
            if (mediaFrameHistoryQueue.size() > VIDEO_SUBMIT_HISTORY_QUEUE_SIZE) {
                mediaFrameHistoryQueue.remove(mediaFrameHistoryQueue.size() - 1);
            }
        }
    }

    /**
     *
     * @return Timestamp diff between the 2 first frames in the history if there are 2
     * or more frames in the queue else return 0.
     */
    long getTimestampDiffBetweenHistoryFrames() {
        // Index 1 is older than index 0, so the result is the older timestamp minus the newer one,
        // for example 900 - 1000 = -100 with rising timestamps.
        if (mediaFrameHistoryQueue.size() >= 2) {
            return mediaFrameHistoryQueue.get(1).getMediaFrame().getTimeStamp()
                    - mediaFrameHistoryQueue.get(0).getMediaFrame().getTimeStamp();
        }

        return 0;
    }

    /**
     * Clearing waitForSurface together with the notify makes the wait loop end even if it
     * re-checks before being woken.
     */
    private void setSurface(Surface surface) {
        synchronized (surfaceLock) {
            this.surface = surface;

            waitForSurface = false;
            surfaceLock.notify();
        }
    }

    /**
     * Called to find the media history target frame index corresponding to the first I-frame
     *
     * If no such I-frame is found, the history index is set to -1.
     */
    private void findHistoryTargetFrameIndex() {
        // Scans from the newest entry toward older ones, so the first match is the latest I-frame
        // at or before the target; with I-frames at 0 and 5 and a target of 9, frame 5 is chosen.
        synchronized (mediaFrameHistoryQueueLock) {
            int targetIndex = -1;
            int targetFrameIndex = -1;

            for(int index = 0; index < mediaFrameHistoryQueue.size(); index++)  {
                MediaFrameInfo mediaFrameInfo = mediaFrameHistoryQueue.get(index);
                // We are looking for the I-frame corresponding to the target frame index.
                boolean foundFirstIFrame = mediaFrameInfo != null
                        && mediaFrameInfo.getFrameIndex() <= targetRenderFrameIndex
                        && mediaFrameInfo.isIFrame();
                if (foundFirstIFrame) {
                    targetIndex = index;
                    targetFrameIndex = mediaFrameInfo.getFrameIndex();
                    AxisLog.d("Found first I-frame for back step on index: " + targetFrameIndex + " for target index: " + targetRenderFrameIndex);
                    break;
                }
            }

            // With no I-frame found, the history index stays -1 and the rendering index becomes
            // -2, so popNextInHistory immediately reports that nothing is left.
            currentHistoryIndex = targetIndex;
            currentRenderingIndex = targetFrameIndex - 1;
        }
    }
}
