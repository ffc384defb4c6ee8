/*
 * Supplies the playback request body for the shared stream-path flow, identifying a recorded
 * sequence by id. The base class posts it to the playback API path and returns the RTSP-over-HTTP
 * path from the reply.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaybackGetStreamPath extends BaseGetStreamRequestPath {

    private static final String API_URL_GET_PLAYBACK_STREAM_PATH = "Acs/Api/PlaybackFacade/GetPlaybackStream";

    private static final String REQUEST_STREAM_SEQUENCE_ID = "sequenceId";

    /**
     * Goes into the nested "Id" of the body.
     */
    private final String sequenceId;

    public GetPlaybackGetStreamPath(JsonClient jsonClient, System system, String sequenceId) {
        super(jsonClient, system, API_URL_GET_PLAYBACK_STREAM_PATH);
        this.sequenceId = sequenceId;
    }

    @Override
    JSONObject buildBody() {
        // Body is {"sequenceId":{"Id":"..."}}.
        JSONObject requestJsonObject = new JSONObject();
        JSONObject sequenceIdObject = new JSONObject();
        try {
            sequenceIdObject.put(REQUEST_STREAM_ID, this.sequenceId);
            // On a JSON failure the error is only logged and the object may lack the sequenceId
            // entry.
            requestJsonObject.put(REQUEST_STREAM_SEQUENCE_ID, sequenceIdObject);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Playback stream request: " + requestJsonObject.toString());

        return requestJsonObject;
    }
}
