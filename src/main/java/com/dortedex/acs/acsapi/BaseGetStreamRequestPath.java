/*
 * Fetches a stream path as a Callable. call builds a POST from the subclass body with Basic auth,
 * sends it, and returns the reply's Path only when TransportProtocol equals 1, the value named
 * RTSP over HTTP here. Any other protocol makes parseResponse return null, which call turns into
 * an AcsErrorDataException of type UNSUPPORTED_TRANSPORT_PROTOCOL.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.acsapi.error.AcsErrorDataException;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetStreamRequestPath extends BaseAcsRequest implements Callable<String> {

    /**
     * Package-visible so subclasses can use it as the key for the stream id in the body they
     * build.
     */
    static final String REQUEST_STREAM_ID = "Id";
    private static final String RESPONSE_STREAM_PATH = "Path";
    private static final String RESPONSE_STREAM_TRANSPORT_PROTOCOL = "TransportProtocol";

    private static final int RTSP_OVER_HTTP = 1;

    private final String apiUrlPath;

    BaseGetStreamRequestPath(JsonClient jsonClient, SystemInfo system, String url) {
        super(jsonClient, system);
        this.apiUrlPath = url;
    }

    abstract JSONObject buildBody();

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        JSONObject body = buildBody();
        return JsonRequest.createPostRequest(body, createUrl(apiUrlPath), createHeaderPropertiesWithBasicAuth());
    }

    @Override
    String parseResponse(JSONObject response) throws JSONException {
        // getInt throws JSONException when TransportProtocol is missing or not numeric, and call
        // passes that exception on.
        int transportProtocol = response.getInt(RESPONSE_STREAM_TRANSPORT_PROTOCOL);

        if (transportProtocol == RTSP_OVER_HTTP) {
            return response.getString(RESPONSE_STREAM_PATH);
        }

        return null;
    }

    @Override
    public String call() throws Exception {
        JsonRequest request = createRequest();
        AxisLog.d("Getting the stream url.");
        JSONObject responseJson = sendRequest(request);
        AxisLog.d("Get the stream url response: " + responseJson);
        String streamPath = parseResponse(responseJson);

        // Null here only means a protocol mismatch, because a missing Path already made getString
        // throw.
        if (streamPath == null) {
            throw new AcsErrorDataException(new ErrorData(ErrorData.ErrorType.UNSUPPORTED_TRANSPORT_PROTOCOL), "Unsupported transport protocol");
        }

        return streamPath;
    }

}
