/*
 * Provides the shared groundwork for requests to a system's JSON API. Subclasses build the request
 * in createRequest and read the reply in parseResponse. This base class builds URLs from the
 * system's address and port, and adds a Basic authorization header from the system's stored
 * credentials. It then hands the request to the JsonClient together with the system's remote id.
 * There are three send paths: one returns the JSON reply, one downloads to a file path and one
 * uploads content read from a Uri. It can also build a paged camera-list body for requests that
 * take a range.
 */
package com.dortedex.acs.acsapi;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;

import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCancelException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsServerResponseException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAcsRequest {

    private static final String AUTHORIZATION_HEADER_FIELD_KEY = "Authorization";
    private static final String REQUEST_RANGE = "range";
    private static final String REQUEST_START_INDEX = "StartIndex";
    private static final String REQUEST_NBR_OF_ELEMENTS = "NumberOfElements";

    private final JsonClient jsonClient;
    /**
     * Target system, protected so subclasses can read it when building bodies. Its address, port,
     * credentials and remote id feed every URL, header and send call in this class.
     */
    protected final com.dortedex.acs.data.System system;

    BaseAcsRequest(JsonClient jsonClient, com.dortedex.acs.data.System system) {
        this.jsonClient = jsonClient;
        this.system = system;
    }

    /**
     * For the requests that are made for a SystemInfo: the same system as a System.
     */
    BaseAcsRequest(JsonClient jsonClient, SystemInfo systemInfo) {
        // Copies each SystemInfo field into a System builder once, at construction, so the rest of
        // the class only deals with the System form.
        this(jsonClient, new com.dortedex.acs.data.System.Builder()
                .databaseId(systemInfo.getDatabaseId())
                .systemId(systemInfo.getSystemId())
                .remoteSystemId(systemInfo.getRemoteSystemId())
                .name(systemInfo.getName())
                .nbrOfCameras(systemInfo.getNbrOfCameras())
                .username(systemInfo.getUsername())
                .password(systemInfo.getPassword())
                .address(systemInfo.getAddress())
                .port(systemInfo.getPort())
                .fingerprint(systemInfo.getFingerprint())
                .version(systemInfo.getApiVersion())
                .serverDisplayVersion(systemInfo.getServerDisplayVersion())
                .usesDefaultCert(systemInfo.getUsesDefaultCert())
                .isPortMapped(systemInfo.isPortMapped())
                .timeZone(systemInfo.getTimeZone())
                .build());
    }

    private String getHost() {
        return system.getAddressWithScheme() + ":" + system.getPort();
    }

    URL createUrl(String apiUrlPath) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(getHost()).buildUpon().appendEncodedPath(apiUrlPath);
        return new URL(builder.build().toString());
    }

    /**
     * Returns a new map on each call holding only the Authorization header, so a caller that adds
     * headers does not touch other requests.
     */
    Map<String, String> createHeaderPropertiesWithBasicAuth() {
        HashMap<String, String> headerProperties = new HashMap<String, String>();
        String credentials = system.getUsername() + ":" + system.getPassword();
        // NO_WRAP keeps the Base64 text of user:password on a single line, since a line break
        // inside a header value would split the header.
        String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        headerProperties.put(AUTHORIZATION_HEADER_FIELD_KEY, basicAuth);
        return headerProperties;
    }

    abstract JsonRequest createRequest() throws MalformedURLException;

    abstract Object parseResponse(JSONObject response) throws JSONException;

    JSONObject sendRequest(JsonRequest request) throws AcsCertificateException, AcsServerResponseException, AcsBadRequestException, AcsNoContactException, AcsUnauthorizedException, AcsWrongPortException {
        // Every send passes the system's remote id with the request. The reply comes back as JSON
        // for the caller to give to parseResponse.
        return jsonClient.sendRequest(request, system.getRemoteSystemId());
    }

    /**
     * Download variant: the response goes to the file at toPath instead of being returned. Unlike
     * the JSON variant, it can throw AcsCancelException.
     */
    void sendRequest(JsonRequest request, String toPath) throws AcsUnauthorizedException, AcsBadRequestException, AcsCancelException, AcsNoContactException, AcsCertificateException, AcsWrongPortException {
        jsonClient.sendRequestForDownload(request, system.getRemoteSystemId(), toPath);
    }

    void sendUploadRequest(JsonRequest request, Uri fromUri, String fileType, ContentResolver contentResolver) throws AcsCertificateException, AcsBadRequestException, AcsNoContactException, AcsUnauthorizedException, AcsWrongPortException, AcsCancelException {
        jsonClient.sendRequestForUpload(request, system.getRemoteSystemId(), fromUri, fileType, contentResolver);
    }

    /**
     * Produces {"range":{"StartIndex":s,"NumberOfElements":n}}. For example, 20 and 10 give
     * {"range":{"StartIndex":20,"NumberOfElements":10}}.
     */
    JSONObject buildCameraListRange(int startIndex, int numberOfElements) {
        JSONObject body = new JSONObject();
        JSONObject requestRange = new JSONObject();

        try {
            requestRange.put(REQUEST_START_INDEX, startIndex);
            requestRange.put(REQUEST_NBR_OF_ELEMENTS, numberOfElements);
            body.put(REQUEST_RANGE, requestRange);
        } catch (JSONException exception) {
            AxisLog.exceptionWithStackTrace(exception);
        }
        AxisLog.d("Created range request body: " + body.toString());
        return body;
    }

}
