/*
 * Holds one ACAP reply as a numeric code, a declared body length and the body bytes, either parsed
 * from one raw buffer or built from parts already read off the stream.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.security.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AcapGenericResponse {

    private static final int ACAP_OK_RESPONSE = 1;

    private final int responseCode;

    private final int responseLength;

    private final byte[] responseBody;

    public AcapGenericResponse(byte[] data) {
        // The buffer starts with a 4-byte code and a 4-byte length, read in ByteBuffer's default
        // big-endian order; the body starts at offset 8, so a length of 5 copies bytes 8 through
        // 12.
        responseCode = ByteBuffer.wrap(data, 0, 4).getInt();
        responseLength = ByteBuffer.wrap(data, 4, 4).getInt();
        responseBody = Arrays.copyOfRange(data, 8, 8 + responseLength);

    }

    public AcapGenericResponse(int responseCode, int responseLength, byte[] responseBody) {
        this.responseCode = responseCode;
        this.responseLength = responseLength;
        this.responseBody = responseBody;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public boolean isSuccessfulResponse() {
        return responseCode == ACAP_OK_RESPONSE;
    }

    public String getResponseBodyAsString() {
        return ByteUtils.byteArrayToHexString(responseBody);
    }
}
