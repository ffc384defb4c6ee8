package com.dortedex.lib.remoteaccess.acap.setup.salt;

import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.IOException;

/**
 * Hands the device the salt (Base64 text) that the cloud web service generated for it.
 */
public class SetSaltRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 0x01;

    private final String saltAsBase64;

    public SetSaltRequest(String saltAsBase64) {
        this.saltAsBase64 = saltAsBase64;
    }

    @Override
    public byte[] toByteArray() throws IOException {
        return super.toByteArray(REQUEST_ID, saltAsBase64.getBytes());
    }
}
