/*
 * Builds the JSON body for a live-view stream request: the endpoint path and the shared client and
 * system info go to the base request class, and buildBody supplies the payload, with the camera id
 * wrapped in its own object under an Id key, next to the quality level and the audio flag.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.SystemInfo;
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
    private final boolean useAudioIfAvailable;

    public GetLiveGetStreamPath(JsonClient jsonClient, SystemInfo systemInfo, String cameraId, int qualityLevel, boolean useAudioIfAvailable) {
        super(jsonClient, systemInfo, API_URL_GET_LIVE_STREAM_PATH);

        this.cameraId = cameraId;
        this.qualityLevel = qualityLevel;
        this.useAudioIfAvailable = useAudioIfAvailable;
    }

    /**
     * If a put throws, the exception is only logged and the root is still returned, possibly
     * missing the keys after the failing one; the finished body is also written to the debug log.
     */
    @Override
    JSONObject buildBody() {
        JSONObject root = new JSONObject();
        JSONObject cameraIdObject = new JSONObject();

        try {
            cameraIdObject.put("Id", cameraId);
            root.put(REQUEST_CAMERA_ID, cameraIdObject);
            root.put(REQUEST_QUALITY_LEVEL, qualityLevel);
            root.put(REQUEST_USE_AUDIO, useAudioIfAvailable);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Live view stream request: " + root.toString());

        return root;
    }
}
