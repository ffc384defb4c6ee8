/*
 * Downloads the content at a given API path to a local file. It builds an authenticated GET and
 * passes it to the download send path with the target file path, so the reply is never parsed as
 * JSON.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCancelException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.data.SystemInfo;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayback extends BaseAcsRequest {
    /**
     * Relative API path, resolved against the system's address and port by createUrl.
     */
    private String apiUrlPath;

    public GetPlayback(JsonClient jsonClient, SystemInfo system, String url) {
        super(jsonClient, system);
        this.apiUrlPath = url;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createGetRequest(createUrl(apiUrlPath), createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        // Returns null on every call, because the download path writes the body to a file instead
        // of parsing it here.
        return null;
    }

    /**
     * A bad address or path fails here with MalformedURLException before anything is sent. After
     * that, the send exceptions pass through unchanged.
     */
    public void executePlaybackDownloadRequest(String toPath) throws MalformedURLException, AcsCertificateException, AcsBadRequestException, AcsNoContactException, AcsWrongPortException, AcsUnauthorizedException, AcsCancelException {
        JsonRequest request = createRequest();
        sendRequest(request, toPath);
    }
}
