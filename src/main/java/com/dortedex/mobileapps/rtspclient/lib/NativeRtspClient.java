/*
 * Wraps a native RTSP client reached through JNI, keeping the address of one native instance in
 * native_ptr and passing it to every native call. openStream or exportClip allocates that
 * instance; the getters, readFrame, pause, resume and cancel work on it; and closeStream frees it
 * and restores the UNINITIALIZED sentinel. Every public method first checks the sentinel and
 * returns null, false, -1 or nothing when no instance exists, so calls made before an open or
 * after a close never reach native code. Most accessors hold nativePtrLock, and native code
 * reports export progress back through notifyProgress to registered listeners.
 */
package com.dortedex.mobileapps.rtspclient.lib;

import com.dortedex.lib.log.AxisLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class NativeRtspClient {

    private static final String TAG = NativeRtspClient.class.getSimpleName();

    static {
        try {
            System.loadLibrary("ffmpeg-wrapper");
        } catch (Exception e) {
            AxisLog.e(TAG, "Unable to load native ffmpeg-wrapper.");
        }
    }

    /**
     * These are result codes from openStream. The local negative codes -7 to -10 get fixed text in
     * getErrorMessageForCode, and any other non-zero value is treated there as an ffmpeg code.
     */
    public static final int SUCCESS = 0;
    /**
     * Returned by openStream when nativeNewRtspClientInstance yields the UNINITIALIZED sentinel,
     * in which case no open is attempted.
     */
    public static final int NATIVE_CLIENT_UNINITIALIZED_RESULT = Integer.MIN_VALUE;
    public static final int STREAM_INFO_ERROR = -7;
    public static final int VIDEO_STREAM_INDEX_ERROR = -8;
    public static final int ALREADY_OPEN = -9;
    public static final int CERTIFICATE_VERIFY_FAILED = -10;

    /**
     * Sentinel stored in native_ptr while no native instance exists; a Long.MIN_VALUE returned
     * from nativeNewRtspClientInstance is therefore read as a failed allocation.
     */
    private static final long UNINITIALIZED = Long.MIN_VALUE;

    /**
     * Because this is a HashSet, registering the same listener twice keeps one entry and
     * notifyProgress calls listeners in no fixed order; nativePtrLock does not guard it.
     */
    private final Collection<ProgressChangedListener> progressListeners = new HashSet<>();

    /**
     * Enables ffmpeg debug output.
     */
    public static native void nativeEnableDebug();

    /**
     * Disables ffmpeg debug output.
     */
    public static native void nativeDisableDebug();

    /**
     * Allocates a native client and returns its address, which openStream and exportClip store in
     * native_ptr; nativeDestroyRtspClient is its counterpart.
     */
    private static native long nativeNewRtspClientInstance();

    private native int nativeOpenStream(String url, String outputFile, long timeout, boolean tcpPreference, String headers, String certAndKeyFile, String keyFilePassword, String caCertFile, boolean verifyCA, long nativePtr);

    private native MediaFrame nativeReadFrame(long nativePtr);

    private native int[] nativeGetVideoResolution(long nativePtr);

    private native byte[] nativeGetVideoConfigurationData(long nativePtr);

    private native byte[] nativeGetAudioConfigurationData(long nativePtr);

    private native String nativeGetAvResultCodeMessage(int code);

    private static native String nativeGetAvResultCodeMessage(int code, long nativePtr);

    private native void nativeCloseStream(long nativePtr);

    private native int nativePauseStream(long nativePtr);

    private native void nativeResumeStream(long nativePtr);

    private native RtspStreamTimeInfo nativeGetVideoTimeBaseInfo(long nativePtr);

    private native RtspStreamTimeInfo nativeGetAudioTimeBaseInfo(long nativePtr);

    private native int nativeExportClip(String url, String fileName, String password,
                                        long startTimeOffsetMs, long durationMs, boolean includeAudio,
                                        String headers, long nativePtr);

    private native void nativeCancel(long nativePtr);

    private native String nativeGetVideoCodecName(long nativePtr);

    private native int nativeStreamHasAudio(long nativePtr);

    private native int[] nativeGetAudioParameters(long nativePtr);

    private static native void nativeDestroyRtspClient(long nativePtr);

    /**
     * Held by closeStream and the accessors, so freeing the instance and resetting native_ptr
     * cannot interleave with another locked call that uses the same address.
     */
    private final Object nativePtrLock = new Object();

    /**
     * Held by readFrame and by closeStream, so the instance is not freed while a read still uses it.
     */
    private final Object readLock = new Object();

    /**
     * Pointer to the native client, {@link #UNINITIALIZED} while no native resources are allocated.
     */
    private long native_ptr = UNINITIALIZED;

    /**
     * Opens a RTSP stream.
     *
     * @param url           RTSP URL.
     * @param outputFile    output file name for writing stream without calling exportClip method.
     * @param offsetMilli   RTSP stream start offset in ms.
     * @param preferTcp     if <code>true</code> RTSP will try TCP first, UDP is default.
     * @return {@value #SUCCESS} if successful otherwise a ffmpeg error code or locally defined code.
     */
    public int openStream(String url, String outputFile, long offsetMilli, boolean preferTcp) {
        // Delegates with null headers, which generateHeaderString turns into an empty string.
        return openStream(url, outputFile, null, offsetMilli, preferTcp);
    }

    /**
     * Opens a RTSP stream.
     *
     * @param url           RTSP URL.
     * @param outputFile    output file name for writing stream without calling exportClip method.
     * @param httpHeaders   headers to include in the request, may be <code>null</code>.
     * @param offsetMilli   RTSP stream start offset in ms.
     * @param preferTcp     if <code>true</code> RTSP will try TCP first, UDP is default.
     * @return {@value #SUCCESS} if successful otherwise a ffmpeg error code or locally defined code.
     */
    public int openStream(String url, String outputFile, Map<String, String> httpHeaders,
                          long offsetMilli, boolean preferTcp) {
        // Passes a null certificate, key password and CA file with verifyCA false, so no client
        // certificate or CA file is given and CA verification is off.
        return openStream(url, outputFile, httpHeaders, offsetMilli, preferTcp,
                null, null, null, false);
    }

    /**
     * Opens a RTSP stream.
     *
     * @param url           RTSP URL.
     * @param outputFile    output file name for writing stream without calling exportClip method.
     * @param httpHeaders   headers to include in the request, may be <code>null</code>.
     * @param offsetMilli   RTSP stream start offset in ms.
     * @param preferTcp     if <code>true</code> RTSP will try TCP first, UDP is default.
     * @return {@value #SUCCESS} if successful otherwise a ffmpeg error code or locally defined code.
     */
    public int openStream(String url, String outputFile, Map<String, String> httpHeaders,
                          long offsetMilli, boolean preferTcp, String certAndKeyFile, String keyFilePassword,
                          String caCertFile, boolean verifyCA) {
        // Each open allocates a fresh native instance and overwrites native_ptr without freeing an
        // earlier one. Only closeStream frees an instance, so it has to come before opening again
        // on the same object.
        native_ptr = nativeNewRtspClientInstance();
        if (!isInitialized()) {
            return NATIVE_CLIENT_UNINITIALIZED_RESULT;
        }

        int result = nativeOpenStream(url, outputFile, offsetMilli, preferTcp, generateHeaderString(httpHeaders),
                certAndKeyFile, keyFilePassword, caCertFile, verifyCA, native_ptr);
        // On failure the native instance stays allocated and native_ptr stays set, so the caller
        // still calls closeStream to release it.
        if (result != SUCCESS) {
            AxisLog.d(TAG, "Failed to open stream:" + getErrorMessageForCode(result));
        }
        return result;
    }

    /**
     *  Create the header string to be included in the Open RTSP request
     *  @param httpHeaders   map between header labels and values to include in the header.
     */
    private String generateHeaderString(Map<String, String> httpHeaders) {
        // Null and empty maps both yield an empty string, which is what openStream sends when no
        // headers are given.
        if (httpHeaders == null || httpHeaders.isEmpty()) {
            return "";
        }
        StringBuilder headerBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
            // Each entry becomes "key: value\r\n" in the map's iteration order; a null value is
            // formatted as the text null.
            headerBuilder.append(String.format("%s: %s\r\n", entry.getKey(), entry.getValue()));
        }
        // Only the final CRLF is dropped: {Accept: x, Range: y} builds "Accept: x\r\nRange: y\r\n"
        // and returns "Accept: x\r\nRange: y".
        return headerBuilder.substring(0, headerBuilder.lastIndexOf("\r\n"));
    }

    /**
     * Get the video frame resolution of the current open stream.
     *
     * @return resolution where:
     * array[]{resolutionWidth, resolutionHeight}, returns <code>null</code>
     * if there is no current open stream
     */
    public int[] getVideoResolution() {
        // Holding the lock keeps closeStream from freeing the instance between the sentinel check
        // and the native call; the other locked accessors rely on the same guarantee.
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            // Returns {width, height} as filled in by native code.
            return nativeGetVideoResolution(native_ptr);
        }
    }

    /**
     * Reads a frame from the current open stream.
     *
     * @return {@link MediaFrame}, <code>null</code> if there is no current open stream or no frame
     * could be read.
     */
    public MediaFrame readFrame() {
        // Unlike the accessors, this does not take nativePtrLock, so a long native read does not
        // block cancel or the locked getters running on other threads.
        synchronized (readLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeReadFrame(native_ptr);
        }
    }

    /**
     * Gets configuration data from the video stream.
     *
     * @return the stream's video codec configuration data, <code>null</code> if there is currently no stream open.
     */
    public byte[] getVideoConfigurationData() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeGetVideoConfigurationData(native_ptr);
        }
    }

    /**
     * Gets configuration data from the audio stream.
     *
     * @return the stream's audio codec configuration data, <code>null</code> if there is currently no stream open.
     */
    public byte[] getAudioConfigurationData() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeGetAudioConfigurationData(native_ptr);
        }
    }

    /**
     * Closes the current open stream.
     * This Client instance can many times be reused.
     */
    public void closeStream() {
        synchronized (readLock) {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return;
            }
            // The close runs on the instance while it still exists, and then
            // nativeDestroyRtspClient releases it. Resetting native_ptr afterwards makes a second
            // closeStream a no-op and stops later calls from using the freed address.
            nativeCloseStream(native_ptr);
            nativeDestroyRtspClient(native_ptr);
            native_ptr = UNINITIALIZED;
        }
        }
    }

    /**
     * Pause the current open stream.
     *
     * @return Stream status code, -1 if failed.
     */
    public int pauseStream() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                // -1 is this class's own code for no instance; otherwise the native status is
                // passed through unchanged.
                return -1;
            }
            return nativePauseStream(native_ptr);
        }
    }

    /**
     * Resume a paused stream.
     */
    public void resumeStream() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return;
            }
            nativeResumeStream(native_ptr);
        }
    }

    /**
     * Gets the timing info for the currently open stream's video codec.
     *
     * @return the video frames time base info for rendering, <code>null</code> if there is currently no stream open.
     */
    public RtspStreamTimeInfo getVideoTimeBaseInfo() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeGetVideoTimeBaseInfo(native_ptr);
        }
    }

    /**
     * Gets the timing info for the currently open stream's audio codec.
     *
     * @return the audio time base info, <code>null</code> if there is currently no stream open.
     */
    public RtspStreamTimeInfo getAudioTimeBaseInfo() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeGetAudioTimeBaseInfo(native_ptr);
        }
    }

    /**
     * Exports a clip from a RTSP stream directly to file.
     *
     * @param url               RTSP url of the clip to be exported to file.
     * @param fileName          output file name for exporting stream to disk. This should have the
     *                          file extension specifying destination file type. For example if
     *                          you want to export a SDP video with audio, use file name
     *                          <i>"output.mp4"</i> or <i>"output.mpeg"</i>
     * @param httpHeaders       headers to include in the request, may be <code>null</code>.
     * @param startTimeOffsetMs absolute time offset in UTC.
     * @param durationMs        the length of the clip in ms.
     * @param includeAudio      set to <code>true</code> if you want the exported clip to contain audio.
     * @return a predefined result i.e. {@value #SUCCESS}, or a ffmpeg error code.
     */
    public int exportClip(String url, String fileName, Map<String, String> httpHeaders,
                          String password, long startTimeOffsetMs, long durationMs,
                          boolean includeAudio) {
        // Like openStream, this allocates a new instance into native_ptr, and the instance stays
        // there after the export returns until closeStream frees it.
        native_ptr = nativeNewRtspClientInstance();
        if (!isInitialized()) {
            // -1 here means no native instance could be allocated.
            return -1;
        }
        // The native export runs outside nativePtrLock, which lets cancel on another thread take
        // the lock, read the same native_ptr and reach the running export; progress arrives
        // meanwhile through notifyProgress.
        return nativeExportClip(url, fileName, password, startTimeOffsetMs, durationMs, includeAudio,
                generateHeaderString(httpHeaders), native_ptr);
    }

    /**
     * Cancels what ever work is in progress if possible.
     * This can be invoked on other threads than the interupted thread.
     */
    public void cancel() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return;
            }
            nativeCancel(native_ptr);
        }
    }

    /**
     * Gets video codec name.
     *
     * @return video codec name or <code>null</code>.
     */
    public String getVideoCodecName() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            return nativeGetVideoCodecName(native_ptr);
        }
    }

    /**
     * Check if the currently open stream has audio or not.
     *
     * @return <code>true</code> if stream has audio configuration data.
     */
    public boolean streamHasAudio() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return false;
            }
            // The native call returns an int, and only exactly 1 counts as audio, so 0 or any
            // other value reads as false.
            return nativeStreamHasAudio(native_ptr) == 1;
        }
    }

    public AudioParameters getAudioParameters() {
        int[] audioParameters;
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return null;
            }
            // Only the native call is made under the lock; wrapping the array in AudioParameters
            // happens after release because it no longer touches the native instance.
            audioParameters = nativeGetAudioParameters(native_ptr);
        }

        // A null array from native code is passed on as null rather than wrapped.
        if (audioParameters == null) {
            return null;
        }

        return new AudioParameters(audioParameters);
    }

    /**
     * Registers a listener on this class.
     *
     * @param listener listener to notify when progress has changed.
     */
    public void registerProgressListener(ProgressChangedListener listener) {
        // Adding an already registered listener has no effect because the collection is a set.
        synchronized (progressListeners) {
            progressListeners.add(listener);
        }
    }

    /**
     * Unregisters a listener that has been registered on this class.
     *
     * @param listener the listener to unregister.
     */
    public void unregisterProgressListener(ProgressChangedListener listener) {
        synchronized (progressListeners) {
            progressListeners.remove(listener);
        }
    }

    /**
     * This is called from native side through JNI when native ffmpeg library
     * needs to report back progress.
     *
     * @param progressPercentage the current progress in percent.
     */
    public void notifyProgress(double progressPercentage) {
        // Every registered listener gets the same percentage, on whatever thread native code calls
        // from.
        Collection<ProgressChangedListener> snapshot;
        synchronized (progressListeners) {
            snapshot = new HashSet<>(progressListeners);
        }
        for (ProgressChangedListener listener : snapshot) {
            listener.onProgressChanged(progressPercentage);
        }
    }

    /**
     * Gets the error message for the provided ffmpeg error code
     *
     * @param error <p/>
     *              ffmpeg error code
     * @return a detailed error message
     */
    public String getErrorMessageForCode(int error) {
        String errorMessage;
        // Codes defined in this class map to fixed text: -8 matches VIDEO_STREAM_INDEX_ERROR and
        // yields "Could not find index for video stream." Any other code, SUCCESS included, goes
        // to the instance overload of nativeGetAvResultCodeMessage.
        switch (error) {
            case ALREADY_OPEN:
                errorMessage = "A stream is already opened.";
                break;
            case STREAM_INFO_ERROR:
                errorMessage = "Could not read stream information. Resolution will be 0x0.";
                break;
            case VIDEO_STREAM_INDEX_ERROR:
                errorMessage = "Could not find index for video stream.";
                break;
            case CERTIFICATE_VERIFY_FAILED:
                errorMessage = "The certificate could not be verified.";
                break;
            default:
                errorMessage = "FFMPEG result :" + nativeGetAvResultCodeMessage(error);
                break;
        }
        return errorMessage;
    }

    /**
     * This shared guard backs every public entry point and logs each time it finds no instance, so
     * calls after closeStream leave a verbose trace.
     */
    private boolean isInitialized() {
        if (native_ptr == UNINITIALIZED) {
            AxisLog.v("Native RTSP Client is not initialized. The stream is already closed or open stream was not successfully called?");
            return false;
        }

        return true;
    }
}
