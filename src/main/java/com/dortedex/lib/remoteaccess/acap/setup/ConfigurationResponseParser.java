/*
 * Checks an ACAP signature reply and returns its body, rejecting a non-success code or an empty
 * body with AcapConfigurationException.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;

public class ConfigurationResponseParser {

    private ConfigurationResponseParser() {
        // Prevent instantiation
    }

    static byte[] parseGetSignatureResponse(AcapGenericResponse response) throws AcapConfigurationException {

        if (!response.isSuccessfulResponse()) {
            throw new AcapConfigurationException("Device signature response wasn't successful!");
        }

        byte[] signature = response.getResponseBody();

        // Null can only come from the parts constructor; an empty body means the device sent a
        // length of 0.
        if (signature == null || signature.length == 0) {
            throw new AcapConfigurationException("Device signature is null or empty!");
        }

        AxisLog.d("Device signature successfully parsed.");

        return signature;
    }
}
