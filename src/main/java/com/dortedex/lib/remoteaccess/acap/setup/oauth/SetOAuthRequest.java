/*
 * Serializes an OAuth token and secret as 'token&secret'. That text is the body of setup request
 * 0x04, which the superclass combines with the id.
 */
package com.dortedex.lib.remoteaccess.acap.setup.oauth;

import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SetOAuthRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 0x04;
    private static final String SET_OATUH_TOKENS_REQUEST_DELIMITER = "&";

    private final String token;
    private final String secret;

    public SetOAuthRequest(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
    @Override
    public byte[] toByteArray() throws IOException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    /**
     * Neither value is checked, so a null token or secret makes getBytes throw
     * NullPointerException when toByteArray runs. Example: token 'abc' and secret 'xyz' give
     * 'abc&xyz'.
     */
    private byte[] createMessageBody() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(token.getBytes());
        baos.write(SET_OATUH_TOKENS_REQUEST_DELIMITER.getBytes());
        baos.write(secret.getBytes());

        return baos.toByteArray();
    }
}
