/*
 * Builds the JSON body for a playback stream request, handing the endpoint path, client and system
 * info to the base request class and sending only the sequence id, nested in an object under an Id
 * key.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.SystemInfo;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaybackGetStreamPath extends BaseGetStreamRequestPath {
    private static final String API_URL_GET_PLAYBACK_STREAM_PATH = "Acs/Api/PlaybackFacade/GetPlaybackStream";
    private static final String REQUEST_STREAM_SEQUENCE_ID = "sequenceId";

    private final String sequenceId;

    public GetPlaybackGetStreamPath(JsonClient jsonClient, SystemInfo systemInfo, String sequenceId) {
        super(jsonClient, systemInfo, API_URL_GET_PLAYBACK_STREAM_PATH);

        this.sequenceId = sequenceId;
    }

    /**
     * A JSONException is logged and not rethrown, so the caller still gets a body, possibly
     * without the sequenceId entry.
     */
    @Override
    JSONObject buildBody() {
        JSONObject root = new JSONObject();
        JSONObject sequenceIdObject = new JSONObject();

        try {
            sequenceIdObject.put("Id", sequenceId);
            root.put(REQUEST_STREAM_SEQUENCE_ID, sequenceIdObject);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Playback stream request: " + root.toString());

        return root;
    }
}
