/*
 * Supplies the shared plumbing for every server call in this package: each subclass builds a
 * JsonRequest, sends it through the shared JsonClient, and turns the JSON reply into a typed
 * result. URLs are formed from the system's address, scheme and port plus an API path. Every
 * request carries an HTTP Basic Authorization header built from the system's credentials. The send
 * helpers add the system's remote id to each call, and the JsonClient handles ordinary JSON calls,
 * file downloads, file uploads and audio streaming.
 */
package com.dortedex.acs.requests;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;

import com.dortedex.acs.data.System;
import com.dortedex.acs.requests.error.AcsBadRequestException;
import com.dortedex.acs.requests.error.AcsCancelException;
import com.dortedex.acs.requests.error.AcsCertificateException;
import com.dortedex.acs.requests.error.AcsNoContactException;
import com.dortedex.acs.requests.error.AcsServerResponseException;
import com.dortedex.acs.requests.error.AcsUnauthorizedException;
import com.dortedex.acs.requests.error.AcsWrongPortException;
import com.dortedex.lib.log.AxisLog;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base API job that contain a common configuration for all API calls (e.g base URL).
 */
public abstract class BaseAcsRequest {

    /**
     * Shared transport that every send helper delegates to; it is set once at construction and
     * never swapped.
     */
    private final JsonClient jsonClient;
    private static final String AUTHORIZATION_HEADER_FIELD_KEY = "Authorization";
    protected final System system;
    private static final String REQUEST_START_INDEX = "StartIndex";
    private static final String REQUEST_NBR_OF_ELEMENTS = "NumberOfElements";
    private static final String REQUEST_RANGE = "range";

    /**
     * @param system - the required information in order to get the information from the server.
     */
    BaseAcsRequest(JsonClient jsonClient, System system) {
        // Both arguments are stored as given; later calls read the System's address, port,
        // credentials and remote id each time, so changes made to that object are picked up by
        // requests built afterwards.
        this.jsonClient = jsonClient;
        this.system = system;
    }

    /**
     * Creates a valid URL using the API path and base URL.
     */
    URL createUrl(String apiPath) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(getHost())
                .buildUpon()
                .appendEncodedPath(apiPath);
        // Round-trips through the Uri string because callers need a java.net.URL; a string that
        // URL cannot parse surfaces as MalformedURLException to createRequest.
        return new URL(builder.build().toString());
    }

    /**
     * Returns a fresh map on each call, so callers may add further headers without affecting other
     * requests.
     */
    Map<String, String> createHeaderPropertiesWithBasicAuth() {
        Map<String, String> headerProperties = new HashMap<>();
        // The value is "Basic " followed by Base64 of "username:password". NO_WRAP keeps the
        // encoded text on one line, because a line break would split the header value.
        String basicAuth = "Basic " + Base64.encodeToString(
                (system.getUsername() + ":" + system.getPassword()).getBytes(), Base64.NO_WRAP);
        headerProperties.put(AUTHORIZATION_HEADER_FIELD_KEY, basicAuth);
        return headerProperties;

    }

    /**
     * Create the request for this API call.
     *
     * @return A member of JsonRequest.
     * @throws MalformedURLException
     */
    abstract JsonRequest createRequest() throws MalformedURLException;

    /**
     * Parse the response from the server including the expected data.
     *
     * @param jsonResponse - the response from the server.
     * @return the types as expected from the API call.
     * @throws JSONException
     */
    abstract Object parseResponse(JSONObject jsonResponse) throws JSONException;

    /**
     * Synchronous JSON call. Any transport or HTTP failure comes back as one of the declared Acs
     * exceptions and not as a null result.
     */
    JSONObject sendRequest(JsonRequest request)
            throws AcsCertificateException, AcsServerResponseException,
            AcsBadRequestException, AcsNoContactException, AcsUnauthorizedException,
            AcsWrongPortException {
        return jsonClient.sendRequest(request, system.getRemoteSystemId());
    }

    /**
     * Download variant: the response body is written to outputFilePath instead of being parsed, so
     * nothing is returned. It can also end in AcsCancelException.
     */
    void sendRequest(JsonRequest request, String outputFilePath)
            throws AcsUnauthorizedException, AcsBadRequestException,
            AcsCancelException, AcsNoContactException,
            AcsCertificateException, AcsWrongPortException {
        jsonClient.sendRequestForDownload(request, system.getRemoteSystemId(), outputFilePath);
    }

    /**
     * Hands the request and the given stream to the client's audio-stream call, tagged with the
     * system's remote id. No response object comes back.
     */
    void sendOutputStreamRequest(JsonRequest request, InputStream outputStream)
            throws AcsCertificateException, AcsBadRequestException,
            AcsNoContactException, AcsUnauthorizedException,
            AcsWrongPortException {
        jsonClient.startAudioStream(
                request,
                system.getRemoteSystemId(),
                outputStream);
    }

    /**
     * Upload variant: the file behind the content Uri is read through the resolver and sent under
     * fileName. It may end in AcsCancelException like a download.
     */
    void sendUploadRequest(JsonRequest request, Uri filePath,
                           String fileName, ContentResolver resolver)
            throws AcsCertificateException, AcsBadRequestException,
            AcsNoContactException, AcsUnauthorizedException,
            AcsWrongPortException, AcsCancelException {
        jsonClient.sendRequestForUpload(
                request,
                system.getRemoteSystemId(),
                filePath,
                fileName,
                resolver);
    }
    
    /**
     * Builds the paging body used by camera list requests. For example, start 0 and count 20 give
     * {"range":{"StartIndex":0,"NumberOfElements":20}}.
     */
    JSONObject buildCameraListRange(int startCameraIndex, int nbrOfCamerasToBeFetched) {
        JSONObject requestJsonObject = new JSONObject();
        JSONObject range = new JSONObject();
        try {
            range.put(REQUEST_START_INDEX, startCameraIndex);
            range.put(REQUEST_NBR_OF_ELEMENTS, nbrOfCamerasToBeFetched);
            requestJsonObject.put(REQUEST_RANGE, range);
        } catch (JSONException e) {
            // A JSON failure is only logged, so the caller still gets an object, possibly without
            // the range entry.
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("Created range request body: " + requestJsonObject.toString());
        return requestJsonObject;
    }

    /**
     * @return the current host.
     */
    private String getHost() {
        return system.getAddressWithScheme() + ":" + system.getPort();
    }

}
