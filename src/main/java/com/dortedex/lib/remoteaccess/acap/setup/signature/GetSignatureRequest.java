/*
 * Builds setup request 0x02, whose body carries a device password and salt as
 * 'Password=<password>&Salt=<salt>'. toByteArray validates both values, builds the body and passes
 * it with the id to the superclass.
 */
package com.dortedex.lib.remoteaccess.acap.setup.signature;

import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationException;
import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetSignatureRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 0x02;
    private static final String PASSWORD_REQUEST_DELIMITER = "&";
    private static final String SALT_PREFIX = "Salt=";
    private static final String PASSWORD_PREFIX = "Password=";

    private final String password;
    private final String salt;

    public GetSignatureRequest(String password, String salt) {
        this.password = password;
        this.salt = salt;
    }

    @Override
    public byte[] toByteArray() throws IOException, AcapConfigurationException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    /**
     * Validation happens here, when the request is serialized, not in the constructor. A request
     * holding a null or empty value can be created, but toByteArray then throws
     * AcapConfigurationException. Example: password 'p1' and salt 's9' give 'Password=p1&Salt=s9'.
     */
    private byte[] createMessageBody() throws IOException, AcapConfigurationException {
        if (password == null || password.isEmpty()) {
            throw new AcapConfigurationException("Can't send empty device password to ACAP!");
        }

        if (salt == null || salt.isEmpty()) {
            throw new AcapConfigurationException("Can't send empty device salt to ACAP!");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The write order fixes the wire format: the prefixed password first, then the delimiter,
        // then the prefixed salt. All strings use the platform default charset.
        baos.write(PASSWORD_PREFIX.getBytes());
        baos.write(password.getBytes());
        baos.write(PASSWORD_REQUEST_DELIMITER.getBytes());
        baos.write(SALT_PREFIX.getBytes());
        baos.write(salt.getBytes());

        return baos.toByteArray();
    }
}
