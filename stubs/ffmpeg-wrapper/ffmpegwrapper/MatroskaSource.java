/*
 * Stand-in for the demuxing part of the native ffmpeg-wrapper library (which can't be had here):
 * reads a Matroska stream, as the camera-station server sends it over HTTP(S) or as a local file,
 * and gives its tracks (codec, size, codec private data, audio parameters, creation date) and its
 * frames in order. Only unlaced blocks are read; EBML lacing is skipped.
 */
package ffmpegwrapper;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

final class MatroskaSource {

    static final int ID_EBML = 0x1A45DFA3;
    static final int ID_SEGMENT = 0x18538067;
    static final int ID_INFO = 0x1549A966;
    static final int ID_TIMECODE_SCALE = 0x2AD7B1;
    static final int ID_DATE_UTC = 0x4461;
    static final int ID_TRACKS = 0x1654AE6B;
    static final int ID_TRACK_ENTRY = 0xAE;
    static final int ID_TRACK_NUMBER = 0xD7;
    static final int ID_TRACK_TYPE = 0x83;
    static final int ID_CODEC_ID = 0x86;
    static final int ID_CODEC_PRIVATE = 0x63A2;
    static final int ID_VIDEO = 0xE0;
    static final int ID_PIXEL_WIDTH = 0xB0;
    static final int ID_PIXEL_HEIGHT = 0xBA;
    static final int ID_AUDIO = 0xE1;
    static final int ID_SAMPLING_FREQUENCY = 0xB5;
    static final int ID_CHANNELS = 0x9F;
    static final int ID_CLUSTER = 0x1F43B675;
    static final int ID_CLUSTER_TIMECODE = 0xE7;
    static final int ID_SIMPLE_BLOCK = 0xA3;
    static final int ID_BLOCK_GROUP = 0xA0;
    static final int ID_BLOCK = 0xA1;

    private static final long MATROSKA_EPOCH_MILLIS = 978307200000L; // 2001-01-01T00:00:00Z
    private static final int TRACK_TYPE_VIDEO = 1;
    private static final int TRACK_TYPE_AUDIO = 2;

    /** One track's header. */
    static final class Track {
        long number = -1;
        int type;
        String codecId;
        byte[] codecPrivate;
        int width;
        int height;
        double samplingFrequency;
        int channels = 1;
    }

    /** One frame: a block of a track. */
    static final class Frame {
        final boolean video;
        final long timecode;
        final byte[] data;
        final boolean keyFrame;

        Frame(boolean video, long timecode, byte[] data, boolean keyFrame) {
            this.video = video;
            this.timecode = timecode;
            this.data = data;
            this.keyFrame = keyFrame;
        }
    }

    private final InputStream in;
    long timecodeScale = 1000000;
    Long dateUtcNanos;
    Track video;
    Track audio;
    private Track current;
    private long clusterTimecode;

    MatroskaSource(InputStream input) {
        in = new BufferedInputStream(input, 64 * 1024);
    }

    /**
     * Reads the headers up to the first cluster.
     *
     * @return false when the data has no video track.
     */
    boolean readHeaders() throws IOException {
        while (true) {
            int id = readId();
            if (id == ID_CLUSTER) {
                readSize();
                break;
            }
            long size = readSize();
            if (!handleHeaderElement(id, size)) {
                skip(size);
            }
        }
        return video != null;
    }

    /**
     * @return the next frame, or null at the end of the data.
     */
    Frame readFrame() throws IOException {
        while (true) {
            int id;
            try {
                id = readId();
            } catch (EOFException e) {
                return null;
            }
            long size = readSize();
            switch (id) {
                case ID_CLUSTER:
                case ID_BLOCK_GROUP:
                    break; // enter
                case ID_CLUSTER_TIMECODE:
                    clusterTimecode = readUnsigned(size);
                    break;
                case ID_SIMPLE_BLOCK:
                case ID_BLOCK: {
                    Frame frame = readBlock(size, id == ID_SIMPLE_BLOCK);
                    if (frame != null) {
                        return frame;
                    }
                    break;
                }
                default:
                    skip(size);
                    break;
            }
        }
    }

    String codecName() {
        String codecId = video.codecId == null ? "" : video.codecId;
        switch (codecId) {
            case "V_MPEG4/ISO/AVC":
                return "h264";
            case "V_MPEGH/ISO/HEVC":
                return "hevc";
            case "V_MJPEG":
                return "mjpeg";
            // Codec IDs other than these three come back as the Matroska ID in lower case, V_VP8
            // as v_vp8, whereas ffmpeg names the codec by its own short name, vp8.
            default:
                return codecId.toLowerCase(Locale.US);
        }
    }

    /** The segment's creation time as the client wants it, or null when the stream has none. */
    String creationTime() {
        if (dateUtcNanos == null) {
            return null;
        }
        long millis = MATROSKA_EPOCH_MILLIS + dateUtcNanos / 1000000L;
        long micros = (dateUtcNanos / 1000L) % 1000000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format.format(new Date(millis)) + String.format(Locale.US, ".%06dZ", (micros + 1000000L) % 1000000L);
    }

    void close() {
        try {
            in.close();
        } catch (IOException ignored) {
            // closing only
        }
    }

    private boolean handleHeaderElement(int id, long size) throws IOException {
        switch (id) {
            case ID_SEGMENT:
            case ID_INFO:
            case ID_TRACKS:
            case ID_VIDEO:
            case ID_AUDIO:
                return true; // enter
            case ID_TRACK_ENTRY:
                current = new Track();
                return true;
            case ID_TIMECODE_SCALE:
                timecodeScale = readUnsigned(size);
                return true;
            case ID_DATE_UTC:
                dateUtcNanos = readUnsigned(size);
                return true;
            case ID_TRACK_NUMBER:
                current.number = readUnsigned(size);
                return true;
            case ID_TRACK_TYPE:
                current.type = (int) readUnsigned(size);
                if (current.type == TRACK_TYPE_VIDEO && video == null) {
                    video = current;
                } else if (current.type == TRACK_TYPE_AUDIO && audio == null) {
                    audio = current;
                }
                return true;
            case ID_CODEC_ID:
                current.codecId = new String(readBytes(size), "US-ASCII").trim();
                return true;
            case ID_CODEC_PRIVATE:
                current.codecPrivate = readBytes(size);
                return true;
            case ID_PIXEL_WIDTH:
                current.width = (int) readUnsigned(size);
                return true;
            case ID_PIXEL_HEIGHT:
                current.height = (int) readUnsigned(size);
                return true;
            case ID_SAMPLING_FREQUENCY:
                current.samplingFrequency = readFloat(size);
                return true;
            case ID_CHANNELS:
                current.channels = (int) readUnsigned(size);
                return true;
            default:
                return false;
        }
    }

    private Frame readBlock(long size, boolean simple) throws IOException {
        byte[] block = readBytes(size);
        int[] pos = {0};
        long trackNumber = readVint(block, pos, true);
        int relative = (short) (((block[pos[0]] & 0xFF) << 8) | (block[pos[0] + 1] & 0xFF));
        int flags = block[pos[0] + 2] & 0xFF;
        int start = pos[0] + 3;
        if ((flags & 0x06) != 0) {
            return null; // laced
        }
        byte[] data = new byte[block.length - start];
        System.arraycopy(block, start, data, 0, data.length);
        long timecode = clusterTimecode + relative;
        if (video != null && trackNumber == video.number) {
            // Every Block inside a BlockGroup counts as a key frame here, since ReferenceBlock
            // elements are skipped; ffmpeg's Matroska demuxer flags such a block as key only when
            // its group has no ReferenceBlock.
            return new Frame(true, timecode, data, !simple || (flags & 0x80) != 0);
        }
        if (audio != null && trackNumber == audio.number) {
            return new Frame(false, timecode, data, true);
        }
        return null;
    }

    private int readId() throws IOException {
        int first = in.read();
        if (first < 0) {
            throw new EOFException();
        }
        int length = Integer.numberOfLeadingZeros(first) - 23;
        if (length < 1 || length > 4) {
            throw new IOException("Bad element id");
        }
        int id = first;
        for (int i = 1; i < length; i++) {
            id = (id << 8) | readByte();
        }
        return id;
    }

    /** @return the size, or -1 for an unknown size. */
    private long readSize() throws IOException {
        int first = readByte();
        int length = Integer.numberOfLeadingZeros(first) - 23;
        if (length < 1 || length > 8) {
            throw new IOException("Bad element size");
        }
        long value = first & (0xFF >> length);
        boolean allOnes = value == (0xFF >> length);
        for (int i = 1; i < length; i++) {
            int b = readByte();
            allOnes &= b == 0xFF;
            value = (value << 8) | b;
        }
        return allOnes ? -1 : value;
    }

    private static long readVint(byte[] data, int[] pos, boolean stripMarker) {
        int first = data[pos[0]++] & 0xFF;
        int length = Integer.numberOfLeadingZeros(first) - 23;
        long value = stripMarker ? first & (0xFF >> length) : first;
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (data[pos[0]++] & 0xFF);
        }
        return value;
    }

    private long readUnsigned(long size) throws IOException {
        long value = 0;
        for (long i = 0; i < size; i++) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    private double readFloat(long size) throws IOException {
        long bits = readUnsigned(size);
        return size == 4 ? Float.intBitsToFloat((int) bits) : Double.longBitsToDouble(bits);
    }

    private byte[] readBytes(long size) throws IOException {
        if (size < 0 || size > 64L * 1024 * 1024) {
            throw new IOException("Bad element size " + size);
        }
        byte[] bytes = new byte[(int) size];
        int read = 0;
        while (read < bytes.length) {
            int n = in.read(bytes, read, bytes.length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return bytes;
    }

    private void skip(long size) throws IOException {
        if (size < 0) {
            return; // unknown size: its children follow
        }
        long left = size;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            left -= n;
        }
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
