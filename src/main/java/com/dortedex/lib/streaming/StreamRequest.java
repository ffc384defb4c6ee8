/*
 * Holds the settings for one stream request as fixed values. The only exception is the
 * VideoController, which can be attached after construction. Instances come only from the nested
 * Builder. Its setters validate each argument as it arrives and keep defaults for anything not
 * set. build() then checks the mandatory fields and passes every value to the private constructor
 * in a single call. Getters return the stored references as they are, so a header map given to the
 * builder stays shared with the caller and with every request built from it.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.data.DewarpInfo;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.data.Version;

import java.util.Map;

public class StreamRequest {

    /**
     * Default firmware version the Builder uses when cameraFirmwareVersion is never called.
     */
    private static final Version VERSION_UNKNOWN = Version.ZERO_VERSION;
    /**
     * Builder default for the render timeout, in milliseconds, used when renderTimeoutInMillis is
     * never called.
     */
    public static final int DEFAULT_RENDER_TIMEOUT = 30000;

    /**
     * The only field that can change after build(). It is null until setVideoController is called,
     * and that setter accepts any value, including null.
     */
    private VideoController videoController;

    private final String url;
    private final StreamingMethod streamingMethod;
    private final Map<String, String> additionalHeaders;
    private final AudioStreamType audioStreamType;

    private final StreamAuthenticationMethod streamAuthenticationMethod;
    /**
     * Holds -1 when the builder never set it; otherwise it is zero or more, because the builder
     * setter rejects negatives.
     */
    private final long targetTimeInMillis;
    /**
     * Zero when the builder never set it.
     */
    private final long eventStartTimeInMillis;
    private final Resolution resolution;
    private final String preferredDecoder;
    private final int renderTimeoutInMillis;
    private final Version cameraFirmwareVersion;
    private final int frameRate;
    private final boolean useFastForwardWhenBehind;
    private final String certFilepath;
    private final String keyFilepath;
    private final String caFilepath;
    private final boolean verifyTLS;
    /**
     * Not final, but nothing in this class writes it after construction, so its value comes only
     * from Builder.enableNativeDebug().
     */
    private boolean enableNativeDebug;
    private final String requestId;

    private final DewarpInfo dewarpInfo;

    private final boolean pauseAfterFirstFrameRendered;

    /**
     * Private, so build() is the only caller. It performs no checks because the builder has
     * already validated the values. The argument order must match the call in build() exactly:
     * three adjacent String file paths and two adjacent long times would still compile if swapped,
     * but each value would end up in the wrong field.
     */
    private StreamRequest(String url,
                          StreamingMethod streamingMethod,
                          Map<String, String> additionalHeaders,
                          AudioStreamType audioStreamType,
                          StreamAuthenticationMethod streamAuthenticationMethod,
                          long targetTimeInMillis,
                          long eventStartTimeInMillis,
                          Resolution resolution,
                          String preferredDecoder,
                          int renderTimeoutInMillis,
                          Version cameraFirmwareVersion,
                          int frameRate,
                          boolean useFastForwardWhenBehind,
                          String certFilepath,
                          String keyFilepath,
                          String caFilepath,
                          boolean verifyTLS,
                          String requestId,
                          DewarpInfo dewarpInfo,
                          boolean pauseAfterFirstFrameRendered,
                          boolean enableNativeDebug) {
        this.url = url;
        this.streamingMethod = streamingMethod;
        this.additionalHeaders = additionalHeaders;
        this.audioStreamType = audioStreamType;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.targetTimeInMillis = targetTimeInMillis;
        this.eventStartTimeInMillis = eventStartTimeInMillis;
        this.resolution = resolution;
        this.preferredDecoder = preferredDecoder;
        this.renderTimeoutInMillis = renderTimeoutInMillis;
        this.cameraFirmwareVersion = cameraFirmwareVersion;
        this.frameRate = frameRate;
        this.useFastForwardWhenBehind = useFastForwardWhenBehind;
        this.certFilepath = certFilepath;
        this.keyFilepath = keyFilepath;
        this.caFilepath = caFilepath;
        this.verifyTLS = verifyTLS;
        this.requestId = requestId;
        this.dewarpInfo = dewarpInfo;
        this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;

        this.enableNativeDebug = enableNativeDebug;
    }

    public String getUrl() {
        return url;
    }

    public StreamingMethod getStreamingMethod() {
        return streamingMethod;
    }

    public AudioStreamType getAudioStreamType() {
        return audioStreamType;
    }

    public long getTargetTimeInMillis() {
        return targetTimeInMillis;
    }

    public long getEventStartTimeInMillis() {
        return eventStartTimeInMillis;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public String getPreferredDecoder() {
        return preferredDecoder;
    }

    public int getRenderTimeoutInMillis() {
        return renderTimeoutInMillis;
    }

    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * True unless the builder was told otherwise, because the Builder default is true.
     */
    public boolean useFastForwardWhenBehind() {
        return useFastForwardWhenBehind;
    }

    public Version getCameraFirmwareVersion() {
        return cameraFirmwareVersion;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getCertFilepath() {
        return certFilepath;
    }

    public String getKeyFilepath() {
        return keyFilepath;
    }

    public String getCaFilepath() {
        return caFilepath;
    }

    /**
     * True unless Builder.disableTLSVerify() was called.
     */
    public boolean verifyTLS() {
        return verifyTLS;
    }

    public boolean nativeDebugEnabled() {
        return enableNativeDebug;
    }

    public DewarpInfo getDewarpInfo() {
        return dewarpInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean pauseAfterFirstFrameRendered() {
        return pauseAfterFirstFrameRendered;
    }

    /**
     * Collects values through chained setters, each returning this. url, streamingMethod,
     * resolution and streamAuthenticationMethod must be set before build(). Every other field
     * falls back to the defaults declared below.
     */
    public static class Builder {
        /**
         * Marks a numeric field as not provided. targetTimeInMillis starts at this value, and
         * since its setter refuses negatives, -1 can only survive when the setter was never
         * called.
         */
        private static final int NO_VALUE_SET = -1;
        private String url;
        private StreamingMethod streamingMethod;
        private Map<String, String> additionalHeaders;
        /**
         * Defaults to STREAM_MUSIC. The setter below does no null check, so a caller can replace
         * this with null.
         */
        private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;

        private StreamAuthenticationMethod streamAuthenticationMethod;
        private long targetTimeInMillis = NO_VALUE_SET;
        private long eventStartTimeInMillis;
        private Resolution resolution;
        private String preferredDecoder;
        private boolean useFastForwardWhenBehind = true;
        private Version cameraFirmwareVersion = VERSION_UNKNOWN;
        private int renderTimeoutInMillis = DEFAULT_RENDER_TIMEOUT;
        private int frameRate = StreamingHelper.DEFAULT_FRAME_RATE;
        private String certFilepath;
        private String keyFilepath;
        private String caFilepath;
        private boolean enableNativeDebug = false;
        private boolean verifyTLS = true;
        private String requestId;
        private DewarpInfo dewarpInfo;
        /**
         * Boxed, but it starts as false and its setter takes a primitive, so it is never null when
         * the constructor unboxes it.
         */
        private Boolean pauseAfterFirstFrameRendered = false;

        public Builder url(String url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            return this;
        }

        public Builder streamingMethod(StreamingMethod streamingMethod) {
            if (streamingMethod == null) {
                throw new IllegalArgumentException("streamingMethod must not be null");
            }
            this.streamingMethod = streamingMethod;
            return this;
        }

        public Builder audioStreamType(AudioStreamType audioStreamType) {
            this.audioStreamType = audioStreamType;
            return this;
        }

        /**
         * Zero is accepted; only negatives throw. Any accepted value replaces the -1 not-set
         * marker.
         */
        public Builder targetTimeInMillis(long targetTimeInMillis) {
            if (targetTimeInMillis < 0) {
                throw new IllegalArgumentException("targetTimeInMillis must not be less than 0.");
            }
            this.targetTimeInMillis = targetTimeInMillis;
            return this;
        }

        public Builder eventStartTimeInMillis(long eventStartTimeInMillis) {
            if (eventStartTimeInMillis < 0) {
                throw new IllegalArgumentException("eventStartTimeInMillis must not be less than 0.");
            }
            this.eventStartTimeInMillis = eventStartTimeInMillis;
            return this;
        }

        public Builder resolution(Resolution resolution) {
            if (resolution == null) {
                throw new IllegalArgumentException("resolution must not be null");
            }
            this.resolution = resolution;
            return this;
        }

        public Builder preferredDecoder(String preferredDecoder) {
            this.preferredDecoder = preferredDecoder;
            return this;
        }

        public Builder useFastForwardWhenBehind(boolean useFastForwardWhenBehind) {
            this.useFastForwardWhenBehind = useFastForwardWhenBehind;
            return this;
        }

        public Builder cameraFirmwareVersion(Version cameraFirmwareVersion) {
            if (cameraFirmwareVersion == null) {
                throw new IllegalArgumentException("cameraFirmwareVersion must not be null");
            }
            this.cameraFirmwareVersion = cameraFirmwareVersion;
            return this;
        }

        /**
         * Zero is accepted. The check happens here, so a bad value fails at the setter rather than
         * in build().
         */
        public Builder renderTimeoutInMillis(int renderTimeoutInMillis) {
            if (renderTimeoutInMillis < 0) {
                throw new IllegalArgumentException("renderTimeoutInMillis must not be less than 0.");
            }
            this.renderTimeoutInMillis = renderTimeoutInMillis;
            return this;
        }

        /**
         * Zero is accepted. For example, StreamingHelper.calculateRenderingTimeoutInMillis returns
         * its 5000 ms default for a frame rate of 0.
         */
        public Builder frameRate(int frameRate) {
            if (frameRate < 0) {
                throw new IllegalArgumentException("frameRate must not be less than 0.");
            }
            this.frameRate = frameRate;
            return this;
        }

        public Builder requestId(String id) {
            this.requestId = id;
            return this;
        }

        public Builder streamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("streamAuthenticationMethod must not be null");
            }
            this.streamAuthenticationMethod = streamAuthenticationMethod;
            return this;
        }

        /**
         * Stored by reference, and null is allowed. Later changes to the caller's map show through
         * every request built from this builder.
         */
        public Builder additionalHeaders(Map<String, String> additionalHeaders) {
            this.additionalHeaders = additionalHeaders;
            return this;
        }

        public Builder certFilepath(String certFilepath) {
            this.certFilepath = certFilepath;
            return this;
        }

        public Builder keyFilepath(String keyFilepath) {
            this.keyFilepath = keyFilepath;
            return this;
        }

        public Builder caFilepath(String caFilepath) {
            this.caFilepath = caFilepath;
            return this;
        }

        /**
         * One-way switch: no builder method turns verification back on once it has been disabled.
         */
        public Builder disableTLSVerify() {
            this.verifyTLS = false;
            return this;
        }

        /**
         * One-way switch, like disableTLSVerify.
         */
        public Builder enableNativeDebug() {
           this.enableNativeDebug = true;
           return this;
        }

        public Builder dewarpInfo(DewarpInfo dewarpInfo) {
            this.dewarpInfo = dewarpInfo;
            return this;
        }

        public Builder pauseAfterFirstFrameRendered(boolean pauseAfterFirstFrameRendered) {
            this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;
            return this;
        }

        /**
         * The setters for url, streamingMethod, resolution and streamAuthenticationMethod already
         * reject null, so these checks catch only a setter that was never called. build() does not
         * reset the builder, so calling it twice gives two requests that share the same
         * references, including the header map.
         */
        public StreamRequest build(){
            if (url == null) {
                throw new IllegalArgumentException("Mandatory parameter url missing");
            }
            if (streamingMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamingMethod missing");
            }
            if(renderTimeoutInMillis == NO_VALUE_SET) {
                throw new IllegalArgumentException("Mandatory parameter renderTimeoutInMillis missing");
            }
            if(resolution == null) {
                throw new IllegalArgumentException("Mandatory parameter resolution missing");
            }
            if(streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamAuthenticationMethod missing");
            }

            return new StreamRequest(url, streamingMethod, additionalHeaders, audioStreamType,
                    streamAuthenticationMethod, targetTimeInMillis, eventStartTimeInMillis,
                    resolution, preferredDecoder, renderTimeoutInMillis,
                    cameraFirmwareVersion, frameRate, useFastForwardWhenBehind,
                    certFilepath, keyFilepath, caFilepath, verifyTLS, requestId, dewarpInfo,
                    pauseAfterFirstFrameRendered, enableNativeDebug);
        }

        /**
         * This method does nothing.
         */
        @Deprecated
        public Builder useFrameDrop(boolean useFrameDropLocal) {
            // The argument is discarded. Returning this keeps existing call chains compiling and
            // running.
            return this;
        }
    }
}
