/*
 * Resolves a playback or live-view stream path by posting a subclass-built body to a fixed API
 * path. call() runs createRequest, sendRequest and parseResponse in that order. A reply is
 * accepted only when its transport protocol is the RTSP-over-HTTP value; any other value produces
 * an error instead of a path.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.data.System;
import com.dortedex.acs.acsapi.error.AcsErrorDataException;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetStreamRequestPath extends BaseAcsRequest implements Callable<String> {

    /**
     * Key for the nested id objects in subclass bodies, such as {"Id":"..."}.
     */
    static final String REQUEST_STREAM_ID = "Id";

    private static final String RESPONSE_STREAM_PATH = "Path";
    private static final String RESPONSE_STREAM_TRANSPORT_PROTOCOL = "TransportProtocol";
    /**
     * The only TransportProtocol value for which parseResponse returns a path.
     */
    private static final int RTSP_OVER_HTTP = 1;
    private final String apiUrlPath;

    BaseGetStreamRequestPath(JsonClient jsonClient, System system, String apiUrlPath) {
        super(jsonClient, system);
        this.apiUrlPath = apiUrlPath;
    }

    @Override
    public String call() throws Exception {
        // Build the request.
        final JsonRequest request = createRequest();

        // Get data from the server as JSONObject.
        AxisLog.d("Getting the stream url.");
        final JSONObject jsonResponse = sendRequest(request);
        AxisLog.d("Get the stream url response: " + jsonResponse);

        String streamPath = parseResponse(jsonResponse);
        // parseResponse uses null to signal an unsupported protocol, so callers never receive a
        // null path. They get AcsErrorDataException instead.
        if (streamPath == null) {
            throw new AcsErrorDataException(
                    new ErrorData(ErrorData.ErrorType.UNSUPPORTED_TRANSPORT_PROTOCOL),
                    "Unsupported transport protocol");
        }

        return streamPath;
    }

    /**
     * Subclasses supply the POST body. It is called once per createRequest.
     */
    abstract JSONObject buildBody();

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildBody(),
                createUrl(apiUrlPath),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    String parseResponse(JSONObject jsonResponse) throws JSONException {
        // getInt throws JSONException if TransportProtocol is absent or not numeric, and that
        // exception propagates out of call().
        int transportProtocol = jsonResponse.getInt(RESPONSE_STREAM_TRANSPORT_PROTOCOL);
        if (transportProtocol == RTSP_OVER_HTTP) {
            return jsonResponse.getString(RESPONSE_STREAM_PATH);
        }

        return null;
    }
}
