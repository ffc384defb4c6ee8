package com.dortedex.lib.streaming.http;

/**
 * Frames of HTTP (Matroska/MP4) streams carry their NAL units with a 4-byte big-endian length in
 * front of each ("AVCC"), where the decoder wants a start code (00 00 00 01, "Annex B") as RTSP
 * gives them. Both have the same size, so a frame is converted in place.
 */
public final class HttpStreamHelper {

    private static final int LENGTH_SIZE = 4;

    private HttpStreamHelper() { }

    /**
     * @return true when the frame does not start with a start code and its length fields walk
     * exactly to its end.
     */
    public static boolean isHttpStreamingFrame(byte[] frame) {
        if (frame == null || frame.length < LENGTH_SIZE || startsWithStartCode(frame)) {
            return false;
        }
        ByteReader reader = new ByteReader(frame);
        while (reader.hasMoreData()) {
            if (frame.length - reader.getPosition() < LENGTH_SIZE) {
                return false;
            }
            long naluLength = reader.readUnsignedWord() & 0xFFFFFFFFL;
            if (naluLength == 0 || naluLength > frame.length - reader.getPosition()) {
                return false;
            }
            reader.skipBytes((int) naluLength);
        }
        return true;
    }

    /**
     * Replaces each length field with a start code.
     */
    public static void convertHttpNaluToRtspNalu(byte[] frame) {
        ByteReader reader = new ByteReader(frame);
        while (reader.hasMoreData()) {
            int start = reader.getPosition();
            int naluLength = reader.readUnsignedWord();
            frame[start] = 0;
            frame[start + 1] = 0;
            frame[start + 2] = 0;
            frame[start + 3] = 1;
            reader.skipBytes(naluLength);
        }
    }

    static boolean startsWithStartCode(byte[] data) {
        return data.length >= 3 && data[0] == 0 && data[1] == 0
                && (data[2] == 1 || (data.length >= 4 && data[2] == 0 && data[3] == 1));
    }
}
