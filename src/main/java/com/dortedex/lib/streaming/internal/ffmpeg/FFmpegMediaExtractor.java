/*
 * Opens an RTSP or HTTP-tunnelled stream through a native client and feeds its frames to a
 * consumer through a bounded queue. openDataSource connects, with optional timed retries, then
 * loads the codec name, video and audio configuration data and timebase info, stopping at the
 * first missing piece. It can then start a background producer thread that reads native frames
 * into the queue, while readNextFrame lets the consumer poll them with a short timeout. The
 * isCancelled flag is shared by both sides: closeStream and cancel set it, the producer loop stops
 * on it and then closes the native stream itself. Frame timestamps are turned into microseconds
 * using the timebase stored during the open.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.lib.streaming.http.HttpStreamConverter;
import com.dortedex.lib.streaming.http.HttpStreamHelper;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.RtspStreamTimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FFmpegMediaExtractor uses native methods to open up streams and read frames from them.
 * 
 */
public class FFmpegMediaExtractor {
    
    private static final String TAG = "FFmpegMediaExtractor";

    public static final int EMPTY_FRAME = 0;

    public static final int NO_TIMESTAMP = -1;

    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Capacity of the frame queue; when it is full the producer thread blocks in put until the
     * consumer polls.
     */
    private static final int FRAME_BUFFER_SIZE = 300;

    /**
     * Upper bound on how long readNextFrame waits for a frame before returning null.
     */
    private static final int POLL_TIMEOUT_IN_MILLIS = 40;
    
    private RtspStreamTimeInfo videoStreamTimeInfo;

    private RtspStreamTimeInfo audioStreamTimeInfo;

    private int[] resolution;

    private byte[] videoCodecConfigurationParameters;

    /**
     * Counts frames handed to the consumer; it is used only in log output.
     */
    private int readCount;

    private Runnable frameProducer;

    private BlockingQueue<MediaFrame> frameBuffer = new ArrayBlockingQueue<MediaFrame>(FRAME_BUFFER_SIZE);
    
    private String videoCodecName;
    
    // ---------- Variables used for retrying the open stream process. ----------
    private static final int MAX_RETRY_TIME_IN_MILLIS = 4 * 1000;   // 4 seconds
    private static final int RETRY_TIME_IN_MILLIS = 500;           // Milliseconds before a re-attempt to open stream is performed.
    /**
     * Accumulates over every retry made on this instance. With 500 ms steps and a 4000 ms cap, a
     * first call allowed to retry makes 9 open attempts and sleeps 8 times before the last failure
     * returns OPEN_STREAM_ERROR.
     */
    private int totalRetryTimeInMillis = 0;     // Accumulated retry time.
    private byte[] extraAudioConfigData;
    // ---------------------------------------------------------------------------
    
    private final MediaExtractorErrorListener errorListener;

    private volatile boolean isCancelled;

    /**
     * Volatile because the producer thread writes it and closeStream reads it on another thread.
     */
    private volatile boolean isFrameProducerRunning = false;

    private NativeRtspClient rtspClient;

    protected interface MediaExtractorErrorListener {

        void onMediaExtractionError();

    }

    FFmpegMediaExtractor(final MediaExtractorErrorListener errorListener) {
        rtspClient = new NativeRtspClient();
        this.errorListener = errorListener;
    }

    public NativeRtspClient getRtspClient() {
        return rtspClient;

    }

    /**
     * Opens a connection to a stream and, if requested, starts reading frames from it in a background thread.
     * On failure the open attempt is retried while retrying is allowed and the accumulated retry time permits.
     * 
     * @return the result of the open attempt.
     */
    public OpenDataSourceResult openDataSource(final StreamRequest streamRequest, final boolean startReading, final boolean mayRetry) {

        String urlString = streamRequest.getUrl();
        // The target time is passed to the native open in whole seconds, so 2500 ms becomes 2.
        long startInterval = streamRequest.getTargetTimeInMillis() / MILLIS_PER_SECOND;
        String connectionSocket = streamRequest.getStreamingMethod().toString();
        
        StreamAuthenticationHelper streamAuthenticationHelper =
                new StreamAuthenticationHelper(streamRequest.getStreamingMethod(), streamRequest.getStreamAuthenticationMethod());
        boolean useRtspForAuth = streamAuthenticationHelper.shouldOnlyUseRtspAuthentication();

        Map<String, String> additionalHeaders = streamRequest.getAdditionalHeaders();
        
        String certFilePath = streamRequest.getCertFilepath();
        String keyFilePath = streamRequest.getKeyFilepath();
        String caFilePath = streamRequest.getCaFilepath();
        boolean verifyTLS = streamRequest.verifyTLS();
        
        int result = rtspClient.openStream(urlString, connectionSocket, additionalHeaders, startInterval, useRtspForAuth, certFilePath, keyFilePath, caFilePath, verifyTLS);

        // Negative codes are failures. Cancellation is checked first so a cancel during the native
        // open is reported as CANCELLED and not as an error. The code -10 is mapped to
        // CERT_MISMATCH, and any other failure is retried only when mayRetry allows it.
        if (result < 0) {
            // Check if we got cancelled first.
            if (isCancelled) {
                return OpenDataSourceResult.CANCELLED;
            } else if (result == -10) {
                // We got a result code that was not due to an error but rather by inspecting that the certificates mismatch
                return OpenDataSourceResult.CERT_MISMATCH;
            } else if (!mayRetry) {
                // open stream failed
                return OpenDataSourceResult.OPEN_STREAM_ERROR;
            } else {
                // if the open stream failed then retry in case the problem is temporary
                AxisLog.d(TAG, "Retrying");
                try {
                    Thread.sleep(RETRY_TIME_IN_MILLIS);
                } catch (InterruptedException e) {
                    AxisLog.d(TAG, "Thread sleep was interrupted.");
                }
                // Retrying continues only while one more 500 ms step still fits the 4000 ms cap.
                // When totalRetryTimeInMillis reaches 4000, the recursive call gets false and its
                // failure ends the retries.
                totalRetryTimeInMillis += RETRY_TIME_IN_MILLIS;
                // Check if we got cancelled first.
                if (isCancelled) {
                    return OpenDataSourceResult.CANCELLED;
                }
                return openDataSource(streamRequest, startReading,
                        totalRetryTimeInMillis + RETRY_TIME_IN_MILLIS <= MAX_RETRY_TIME_IN_MILLIS);
            }
        }

        // Check if we got cancelled first.
        if (isCancelled) {
            return OpenDataSourceResult.CANCELLED;
        }

        // The codec name must be loaded before loadVideoCodecConfigurationData, which passes it to
        // the HTTP converter.
        videoCodecName = rtspClient.getVideoCodecName();
        if (videoCodecName == null) {
            AxisLog.d(TAG, "No codec information was found in rtsp stream.");
            return OpenDataSourceResult.CODEC_INFO_MISSING;
        }

        AxisLog.d(TAG, "Native call - Getting extra config data.");
        // Get video codec configuration data.
        loadVideoCodecConfigurationData();
        // Check codec configuration data.
        if (videoCodecConfigurationParameters == null || videoCodecConfigurationParameters.length == 0) {
            AxisLog.d(TAG, "Failed to get video configuration data from stream.");
            return OpenDataSourceResult.CODEC_CONFIG_MISSING;
        }
        // Audio data is optional, so a missing audio configuration does not fail the open.
        loadAudioCodecConfigurationData();

        // Check if we got cancelled first.
        if (isCancelled) {
            return OpenDataSourceResult.CANCELLED;
        }

        AxisLog.d(TAG, "Native call - Getting stream time info.");
        videoStreamTimeInfo = rtspClient.getVideoTimeBaseInfo();
        audioStreamTimeInfo = rtspClient.getAudioTimeBaseInfo();
        // Only the video timebase is required. The audio timebase may stay null, and
        // getSampleTimeInMicroseconds reads it for audio frames.
        if (videoStreamTimeInfo == null) {
            AxisLog.d(TAG, "Failed to get time info data from stream.");
            return OpenDataSourceResult.TIME_INFO_MISSING;
        }

        // Check if we got cancelled first.
        if (isCancelled) {
            return OpenDataSourceResult.CANCELLED;
        }

        if (startReading) {
            startReadingFramesFromStream();
        }

        return OpenDataSourceResult.SUCCESS;
    }


    /*
     * ----------------------------------- Getters -------------------------------------
     */

    public byte[] getVideoCodecConfigurationParameters() {
        return videoCodecConfigurationParameters;
    }

    public byte[] getExtraAudioConfigurationParameters() {
        return extraAudioConfigData;
    }

    /**
     * Returns 0 for a null frame. The tick count is multiplied by the timebase numerator in long
     * arithmetic, divided as a double by the denominator to get seconds, then scaled by one
     * million. Example: timestamp 180000 with timebase 1/90000 gives 2.0 s, or 2,000,000 µs.
     */
    public long getSampleTimeInMicroseconds(final MediaFrame sample) {
        if (sample == null) {
            return 0;
        }

        long timestamp = sample.getTimeStamp();
        RtspStreamTimeInfo timeInfo = sample.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? audioStreamTimeInfo : videoStreamTimeInfo;
        if (timeInfo == null) {
            return NO_TIMESTAMP;
        }

        long timeUnitAdjustment = timeInfo.getTimebaseNumerator();
        // Convert seconds to microseconds.
        return (long) ((double) (timestamp * timeUnitAdjustment) / timeInfo.getTimebaseDenominator()
                * MILLIS_PER_SECOND * MILLIS_PER_SECOND);
    }

    /**
     * Returns null both when no frame arrives within 40 ms and when the wait is interrupted, so
     * callers must expect null while the stream is still running.
     */
    public MediaFrame readNextFrame() {
        try {
            MediaFrame frameFromQueue = frameBuffer.poll(POLL_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);

            if (frameFromQueue != null) {
                AxisLog.v(TAG, "READ_FRAME_FROM_QUEUE:" + readCount + ", TS:" + getSampleTimeInMicroseconds(frameFromQueue)
                    + ", TYPE:" + (frameFromQueue.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? "AUDIO" : "VIDEO"));
                readCount++;
            }

            return frameFromQueue;

        } catch (InterruptedException e) {
            AxisLog.logStackTrace();
            AxisLog.e(TAG, "No new frames for one second");
            return null;
        }
    }

    /**
     * Shares its lock with readFrameFromStream, so it never closes the native stream during a
     * native read. If the producer thread is running, this only sets the flag, and the producer
     * closes the stream once its loop sees it.
     */
    public synchronized void closeStream() {
        isCancelled = true;
        if (!isFrameProducerRunning) {
            AxisLog.d(TAG, "Closing stream.");
            rtspClient.closeStream();
            AxisLog.d(TAG, "Closed stream.");
        }
    }

    /**
     * Takes no lock, so it can run while a read holds the monitor, and it also asks the native
     * client to cancel.
     */
    public void cancel() {
        AxisLog.d(TAG, "Cancelling.");
        isCancelled = true;
        rtspClient.cancel();
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public RtspStreamTimeInfo getStreamTimeInfo() {
        return videoStreamTimeInfo;
    }

    /**
     * Read a frame from the stream into the frame buffer.
     * @return False if the stream signals end of stream, an I/O error or an unknown error, True otherwise.
     */
    public boolean readFrameFromStreamIntoFrameBuffer() {
        MediaFrame sample = readFrameFromStream();

        // A null frame from the native client does not stop the producer loop.
        if (sample == null) {
            AxisLog.v(TAG, "Non-video frame when read from stream. Ignoring.");
            return true;
        }

        try {
            // The frame is queued before its status is checked, so an end-of-stream or error frame
            // still reaches the consumer. Because put blocks while the queue holds 300 frames, a
            // stalled consumer also stalls native reading.
            frameBuffer.put(sample);
        } catch (InterruptedException e) {
            AxisLog.e(TAG, "Failed to add frame to frame buffer. Dropping it.");
        }

        if (sample.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
            AxisLog.d(TAG, "EOF reached.");
            return false;
        } else if (sample.getMediaStatus() == MediaFrame.MEDIASTATUS_IO_ERROR) {
            AxisLog.d(TAG, "I/O error.");
            return false;
        } else if (sample.getMediaStatus() == MediaFrame.MEDIASTATUS_UNKNOWN_ERROR) {
            AxisLog.e(TAG, "Unknown error occurred while streaming.");
            if (errorListener != null) {
                // The error callback fires only for unknown errors and never after cancellation,
                // so a deliberate stop is not reported as a failure.
                if (!isCancelled) {
                    errorListener.onMediaExtractionError();
                }
            }
            return false;
        }

        return true;
    }

    public void release() {
        frameBuffer.clear();
    }

    public void enableNativeDebug() {
        NativeRtspClient.nativeEnableDebug();
    }

    public void disableNativeDebug() {
        NativeRtspClient.nativeDisableDebug();
    }

    /**
     * Fetches the resolution from the native client once and caches it. Index 0 and index 1 are
     * the two values logged as the stream resolution.
     */
    public int[] getStreamResolution() {
        if (resolution == null) {
            resolution = rtspClient.getVideoResolution();
            AxisLog.d(TAG, "Stream resolution:" + resolution[0] + "," + resolution[1]);
        }
        return resolution;
    }

    public int getFramebufferSize() {
        return frameBuffer.size();
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    /**
     * Returns the creation time if the time info has it defined, -1 if it isn't or it can't be parsed.
     * @return the creation time in milliseconds, or -1.
     */
    public long getCreationTime() {
        // A value of -1 covers three cases: no timebase info, no creation-time string, and a
        // string that fails to parse. Otherwise the result is epoch milliseconds.
        if (videoStreamTimeInfo == null) {
            AxisLog.w("Tried to get stream creation time and time info was null");
            return -1;
        }
        String creationTimeString = videoStreamTimeInfo.getCreationTime();
        if (creationTimeString == null) {
            AxisLog.d("Tried to get stream creation time and it was null, which is normal in live cases");
            return -1;
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        parser.setTimeZone(new SimpleTimeZone(0, "UTC"));
        try {
            return parser.parse(creationTimeString.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
        } catch (ParseException e) {
            AxisLog.e("Could not parse creation time: " + creationTimeString, e);
            return -1;
        }
    }


    /*
     * ------------------------------- Helper methods ---------------------------------
     */

    private synchronized MediaFrame readFrameFromStream() {
        MediaFrame sample = rtspClient.readFrame();

        byte[] frameData = sample != null ? sample.getFrameData() : null;
        if (frameData != null && HttpStreamHelper.isHttpStreamingFrame(frameData)) {
            HttpStreamHelper.convertHttpNaluToRtspNalu(frameData);
        }

        return sample;
    }

    private void loadVideoCodecConfigurationData() {
        videoCodecConfigurationParameters = rtspClient.getVideoConfigurationData();
        if (videoCodecConfigurationParameters == null) {
            return;
        }

        byte[] originalConfigParams = videoCodecConfigurationParameters;
        // The raw native data is replaced by the converter's result for the current codec name. A
        // null or empty result later makes openDataSource return CODEC_CONFIG_MISSING.
        videoCodecConfigurationParameters = HttpStreamConverter.attemptConvertVideoExtraData(videoCodecName,
            originalConfigParams);
    }

    private void loadAudioCodecConfigurationData(){
        // extraAudioConfigData is left unchanged when the stream has no audio.
        if(rtspClient.streamHasAudio()){
            AxisLog.d(TAG,"stream has audio");
            extraAudioConfigData = rtspClient.getAudioConfigurationData();
        } else {
            AxisLog.d(TAG,"stream has no audio");
        }
    }

    @SuppressWarnings("boxing")
    void startReadingFramesFromStream() {

        // The producer reads until a frame reports end of stream or an error, or until
        // cancellation. It yields after each frame, and it always closes the native stream itself
        // before clearing isFrameProducerRunning.
        frameProducer = () -> {
            boolean readingFrames = true;
            int count = 0; // debug

            AxisLog.d(TAG, "PLAY started");

            while (readingFrames && !isCancelled) {

                readingFrames = readFrameFromStreamIntoFrameBuffer();

                AxisLog.v(TAG, "FRAME_QUEUED_FFMPEG: " + count);
                count++;
                Thread.yield();
            }

            rtspClient.closeStream();

            AxisLog.d(TAG, "Read " + count + " frames");
            isFrameProducerRunning = false;
        };

        isFrameProducerRunning = true;
        Thread thread = new Thread(frameProducer);
        thread.setName("FrameProducer");
        thread.start();
    }

    /**
     * Outcome of openDataSource. Every value except SUCCESS names the first check that stopped the
     * open.
     */
    public enum OpenDataSourceResult {
        SUCCESS, CANCELLED, OPEN_STREAM_ERROR, CERT_MISMATCH, CODEC_INFO_MISSING, CODEC_CONFIG_MISSING, TIME_INFO_MISSING
    }

}
