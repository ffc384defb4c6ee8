/*
 * Base for ACAP configuration requests, where each subclass encodes itself to bytes; the shared
 * helper puts a big-endian 4-byte type and a 4-byte length in front of a body.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.security.ByteUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RemoteAccessRequest {

    public static final int ACAP_PROTOCOL_REQUEST_PADDING = 4;

    /** The whole request as it goes on the wire: type, body length and body. */
    public abstract byte[] toByteArray() throws IOException, AcapConfigurationException;

    public byte[] toByteArray(byte requestType, byte[] body) throws IOException {
        // A type of 3 with a 5-byte body gives 00 00 00 03, then 00 00 00 05, then the body, 13
        // bytes in all, with no padding.
        return ByteUtils.appendByteArrays(
                ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.BIG_ENDIAN).putInt(requestType).array(),
                ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.BIG_ENDIAN).putInt(body.length).array(),
                body
        );
    }
}
