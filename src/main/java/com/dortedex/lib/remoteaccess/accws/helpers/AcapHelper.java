/*
 * Encodes and decodes the four-byte ACAP frame header. Bytes 0-1 hold a big-endian operation code
 * and bytes 2-3 a big-endian payload length, so one frame carries at most 65535 payload bytes. The
 * forwarding threads parse incoming headers with getOperation and getLength, and build outgoing
 * ones with setHeaderWebData. A web-data header with length zero marks the end of a request.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.security.ByteUtils;

import java.nio.ByteBuffer;

public class AcapHelper {
    public static final byte[] END_OF_TRANSMISSION = new byte[]{0x00, 0x03, 0x00, 0x00};
    /**
     * Decodes to operation 1 (web data) with length 0, the same bytes setHeaderEndOfRequest
     * writes.
     */
    public static final byte[] END_OF_REQUEST = new byte[]{0x00, 0x01, 0x00, 0x00};
    public static final int ACAP_HEADER_LENGTH = 4;
    public static final int END_OF_STREAM = -1;
    public static final int OPERATION_WEB_DATA = 0x0001;
    public static final int OPERATION_END_OF_TRANSMISSION = 0x0003;
    public static final int OPERATION_INIT_P2P = 0x0002;

    public static String headerToString(byte[] header) {
        int firstByte = ByteUtils.unsigned(header[0]);
        int secondByte = ByteUtils.unsigned(header[1]);
        int thirdByte = ByteUtils.unsigned(header[2]);
        int fourthByte = ByteUtils.unsigned(header[3]);

        return firstByte + " " + secondByte + " " + thirdByte + " " + fourthByte;
    }


    public static int getLength(byte[] acapMessage) {
        // Reads bytes 2 and 3 as a big-endian length, e.g. 0x01, 0x02 gives 1*256+2 = 258.
        return ByteUtils.unsigned(acapMessage[2]) * 256 + ByteUtils.unsigned(acapMessage[3]);
    }

    public static int getOperation(byte[] header) {
        return ByteUtils.unsigned(header[0]) * 256 + ByteUtils.unsigned(header[1]);
    }

    public static void setHeaderWebData(byte[] header, int length) {
        // putInt writes big-endian, so bytes 2 and 3 of lengthBytes are the low 16 bits of length.
        // Any higher bits are dropped.
        byte[] lengthBytes = ByteBuffer.allocate(4).putInt(length).array();
        header[0] = 0x0;
        header[1] = OPERATION_WEB_DATA;
        header[2] = lengthBytes[2];
        header[3] = lengthBytes[3];
    }

    public static void setHeaderEndOfRequest(byte[] header) {
        header[0] = (byte) 0x00;
        header[1] = OPERATION_WEB_DATA;
        header[2] = (byte) 0x00;
        header[3] = (byte) 0x00;
    }
}
