/*
 * Abstract base for ACS requests that hold a JsonClient and the target SystemInfo. Subclasses
 * build their JsonRequest in createRequest, using createUrl for the endpoint and
 * createHeaderPropertiesWithBasicAuth for the headers. They then hand it to sendRequest, which
 * downloads the response to a file through the shared JsonClient.
 */
package com.dortedex.acs.acsapi.jsonclient;

import android.net.Uri;
import android.util.Base64;

import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCancelException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.data.SystemInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseAcsRequest {
    private static final String AUTHORIZATION_HEADER_FIELD_KEY = "Authorization";

    private final JsonClient jsonClient;
    protected final SystemInfo system;

    BaseAcsRequest(JsonClient jsonClient, SystemInfo system) {
        this.jsonClient = jsonClient;
        this.system = system;
    }

    /**
     * Generates the actual JsonRequest.
     * @return a request specific JsonRequest
     */
    abstract JsonRequest createRequest() throws MalformedURLException;

    URL createUrl(String directory) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(getHost()).buildUpon()
                .appendEncodedPath(directory);

        return new URL(builder.build().toString());
    }

    /**
     * Returns a new map holding only the Authorization header, "Basic " plus the Base64 of
     * "username:password". NO_WRAP keeps the encoded value on one line, as a header value
     * requires.
     */
    Map<String, String> createHeaderPropertiesWithBasicAuth() {
        Map<String, String> headerProperties = new HashMap<>();
        headerProperties.put(AUTHORIZATION_HEADER_FIELD_KEY, "Basic " + Base64.encodeToString(
                (system.getUsername() + ":" + system.getPassword()).getBytes(),
                Base64.NO_WRAP));
        return headerProperties;
    }

    void sendRequest(JsonRequest request, String downloadPath)
            throws AcsUnauthorizedException, AcsBadRequestException, AcsCancelException, AcsNoContactException,
            AcsCertificateException, AcsWrongPortException {
        // The system's remote id is passed as the proxy id, and every JsonClient exception
        // propagates unchanged to the caller.
        jsonClient.sendRequestForDownload(request, system.getRemoteSystemId(), downloadPath);
    }

    private String getHost() {
        return system.getAddressWithScheme() + ":" + system.getPort();
    }
}
