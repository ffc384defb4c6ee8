/*
 * Downloads a playback recording to a local file with an authenticated GET to a caller-supplied
 * API path. Unlike the other requests it is not a Callable and parses no JSON; the result is the
 * file written by the client.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.System;
import com.dortedex.acs.requests.error.AcsBadRequestException;
import com.dortedex.acs.requests.error.AcsCancelException;
import com.dortedex.acs.requests.error.AcsCertificateException;
import com.dortedex.acs.requests.error.AcsNoContactException;
import com.dortedex.acs.requests.error.AcsUnauthorizedException;
import com.dortedex.acs.requests.error.AcsWrongPortException;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayback extends BaseAcsRequest {
    /**
     * Path relative to the host, joined by createUrl, for example "Acs/Api/...".
     */
    private String apiUrlPath;

    public GetPlayback(JsonClient jsonClient, System system, String apiUrlPath) {
        super(jsonClient, system);
        this.apiUrlPath = apiUrlPath;
    }

    /**
     * Blocks until the client finishes writing outputFileName or throws. A bad path surfaces as
     * MalformedURLException before anything is sent.
     */
    public void executePlaybackDownloadRequest(final String outputFileName)
            throws MalformedURLException, AcsCertificateException,
            AcsBadRequestException, AcsNoContactException,
            AcsWrongPortException, AcsUnauthorizedException, AcsCancelException {
        // Build the request.
        final JsonRequest request = createRequest();

        // Get file from the server.
        sendRequest(request, outputFileName);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // GET with only the Basic auth header; no body is sent.
        return JsonRequest.createGetRequest(createUrl(apiUrlPath), createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Object parseResponse(JSONObject jsonResponse) throws JSONException {
        // The download path never parses JSON, so this always returns null.
        return null;
    }
}
