package com.dortedex.lib.streaming.http;

/**
 * An internal helper class that reads data from a byte array. The functions are made to cope with
 * reading data in Java which always is holding number as signed types.
 */
public class ByteReader {

    private byte[] data;
    private int position;
    private int limit;

    /**
     * Initialize the reader with an array of bytes.
     *
     * @param bytes The bytes to read.
     */
    public ByteReader(byte[] bytes) {
        this.data = bytes;
        this.limit = bytes.length;
    }

    /**
     * Gets the position of the reader.
     *
     * @return Position as an index of the byte array.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the position of the reader.
     *
     * @param position Position as an index of the byte array.
     */
    public void setPosition(int position) throws IllegalArgumentException {
        if (position < 0 | position > limit) {
            throw new IllegalArgumentException();
        }
        this.position = position;
    }

    /**
     * Checks if there are any more bytes to read.
     *
     * @return True if more bytes can be read, false otherwise.
     */
    public boolean hasMoreData() {
        return position < limit;
    }

    /**
     * Skip the specified number of bytes.
     *
     * @param count The number of bytes to skip.
     */
    public void skipBytes(int count) {
        setPosition(position + count);
    }

    /**
     * Reads an unsigned byte.
     *
     * @return The read unsigned byte.
     */
    public int readUnsignedByte() {
        return (data[position++] & 0xFF);
    }

    /**
     * Reads an unsigned short (read 2 bytes).
     *
     * @return The read unsigned short.
     */
    public int readUnsignedShort() {
        return ((data[position++] & 0xFF) << 8) | (data[position++] & 0xFF);
    }

    /**
     * Reads an unsigned word (read 4 bytes).
     *
     * @return The read unsigned word.
     */
    public int readUnsignedWord() {
        return (readUnsignedShort() << 16) + (readUnsignedShort());
    }
}
