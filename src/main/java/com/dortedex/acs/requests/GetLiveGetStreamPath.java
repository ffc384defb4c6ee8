/*
 * Supplies the live-view request body for the shared stream-path flow: camera id, quality level
 * and audio preference. The base class posts it to the live-view API path and returns the
 * RTSP-over-HTTP path from the reply.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveGetStreamPath extends BaseGetStreamRequestPath {

    private static final String API_URL_GET_LIVE_STREAM_PATH = "Acs/Api/LiveViewFacade/GetLiveViewStream";

    private static final String REQUEST_CAMERA_ID = "cameraId";
    private static final String REQUEST_QUALITY_LEVEL = "qualityLevel";
    private static final String REQUEST_USE_AUDIO = "useAudioIfAvailable";

    private final String cameraId;
    private final int qualityLevel;
    /**
     * Sent as useAudioIfAvailable in the body.
     */
    private final boolean useAudioIfAvailable;

    public GetLiveGetStreamPath(JsonClient jsonClient,
                         System system,
                         String cameraId,
                         int qualityLevel,
                         boolean useAudioIfAvailable) {
        super(jsonClient, system, API_URL_GET_LIVE_STREAM_PATH);
        this.cameraId = cameraId;
        this.qualityLevel = qualityLevel;
        this.useAudioIfAvailable = useAudioIfAvailable;
    }

    @Override
    JSONObject buildBody() {
        // Produces {"cameraId":{"Id":"<id>"},"qualityLevel":n,"useAudioIfAvailable":b}. A JSON
        // failure is only logged, and the partly filled object is still returned.
        JSONObject requestJsonObject = new JSONObject();
        JSONObject cameraIdObject = new JSONObject();

        try {
            cameraIdObject.put(REQUEST_STREAM_ID, this.cameraId);
            requestJsonObject.put(REQUEST_CAMERA_ID, cameraIdObject);
            requestJsonObject.put(REQUEST_QUALITY_LEVEL, qualityLevel);
            requestJsonObject.put(REQUEST_USE_AUDIO, useAudioIfAvailable);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Live view stream request: " + requestJsonObject.toString());

        return requestJsonObject;
    }

}
