/*
 * Builds the body of ACAP setup request 0x03 from three fixed relay host names joined by
 * semicolons. toByteArray passes that body and the id to the superclass.
 */
package com.dortedex.lib.remoteaccess.acap.setup.address;

import com.dortedex.lib.remoteaccess.acap.setup.RemoteAccessRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SetAddressesRequest extends RemoteAccessRequest {
    private static final byte REQUEST_ID = 0x03;
    private static final String SET_ADDRESS_REQUEST_DELIMITER = ";";

    /**
     * The list order is the order of the hosts in the body. Adding a host adds one more
     * ';'-separated entry.
     */
    private static final List<String> ACCWS_ADDRESSES = Arrays.asList("relay01.remote-service.example",
            "relay02.remote-service.example",
            "relay03.remote-service.example");

    @Override
    public byte[] toByteArray() throws IOException {
        return super.toByteArray(REQUEST_ID, createMessageBody());
    }

    private byte[] createMessageBody() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The delimiter is written only between entries, so three hosts give two semicolons and
        // none at the end. getBytes uses the platform default charset.
        for (Iterator<String> itr = ACCWS_ADDRESSES.iterator(); itr.hasNext();) {
            String accwsAddress = itr.next();
            baos.write(accwsAddress.getBytes());
            if (itr.hasNext()) {
                baos.write(SET_ADDRESS_REQUEST_DELIMITER.getBytes());
            }
        }

        return baos.toByteArray();
    }
}
