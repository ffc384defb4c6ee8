package com.dortedex.lib.micaudio;

/**
 * Holds a block of 16-bit PCM samples and gives them as bytes in little-endian order, the byte
 * order of PCM audio on the wire.
 */
public class ArrayData {

    private final short[] samples;

    public ArrayData(short[] samples) {
        this.samples = samples;
    }

    public short[] getShorts() {
        return samples;
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) (samples[i] & 0xFF);
            bytes[2 * i + 1] = (byte) ((samples[i] >> 8) & 0xFF);
        }
        return bytes;
    }

    /**
     * Reads little-endian 16-bit samples; a trailing odd byte is ignored.
     */
    public static short[] toShorts(byte[] bytes, int offset, int length) {
        short[] shorts = new short[length / 2];
        for (int i = 0; i < shorts.length; i++) {
            int low = bytes[offset + 2 * i] & 0xFF;
            int high = bytes[offset + 2 * i + 1];
            shorts[i] = (short) ((high << 8) | low);
        }
        return shorts;
    }
}
