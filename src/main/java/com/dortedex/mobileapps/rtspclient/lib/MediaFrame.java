package com.dortedex.mobileapps.rtspclient.lib;

/**
 * One frame read from a stream by the native client: its media type, a status (end of stream or
 * an error arrive as frames too), its timestamp in the stream's timebase ticks and its bytes.
 */
public class MediaFrame {

    public static final int MEDIATYPE_UNKNOWN = 0;
    public static final int MEDIATYPE_VIDEO = 1;
    public static final int MEDIATYPE_AUDIO = 2;

    public static final int MEDIASTATUS_OK = 0;
    public static final int MEDIASTATUS_STREAM_EOF = 1;
    public static final int MEDIASTATUS_IO_ERROR = 2;
    public static final int MEDIASTATUS_UNKNOWN_ERROR = 3;

    private final int mediaType;
    private final int mediaStatus;
    private final long timeStamp;
    private final byte[] frameData;
    private final boolean keyFrame;

    public MediaFrame(int mediaType, int mediaStatus, long timeStamp, byte[] frameData, boolean keyFrame) {
        this.mediaType = mediaType;
        this.mediaStatus = mediaStatus;
        this.timeStamp = timeStamp;
        this.frameData = frameData;
        this.keyFrame = keyFrame;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }
}
