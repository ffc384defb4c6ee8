/*
 * Moves a camera to a PTZ preset chosen by its number. call builds a POST body from the camera and
 * preset given at construction, sends it through BaseAcsRequest, ignores the reply and returns
 * null. Its camera, ptzPreset and JSON key fields are package-visible so GoToPreset can reuse them
 * while swapping in a name-based endpoint and body.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoToPresetId extends BaseAcsRequest implements Callable<Void> {

    /**
     * Public version constant; this class does not read it.
     */
    public static final Version GO_TO_PRESET_ID_API_VERSION = new Version(1, 6);

    private static final String API_URL_PTZ_GO_TO_PRESET = "Acs/Api/PtzFacade/GotoPresetId";

    /**
     * Shared with GoToPreset, which builds the same cameraId wrapper.
     */
    static final String JSON_ID = "Id";
    static final String JSON_CAMERA_ID = "cameraId";

    private static final String JSON_PRESET_ID = "presetId";

    final Camera camera;
    final PtzPreset ptzPreset;

    public GoToPresetId(JsonClient client, System system, Camera camera, PtzPreset ptzPreset) {
        super(client, system);
        this.camera = camera;
        this.ptzPreset = ptzPreset;
    }

    @Override
    public Void call() throws Exception {
        JsonRequest request = createRequest();
        sendRequest(request);
        AxisLog.d("PTZ go to preset id request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        JSONObject jsonBody = buildRequest(camera.getCameraId(), ptzPreset);
        return JsonRequest.createPostRequest(jsonBody, createUrl(API_URL_PTZ_GO_TO_PRESET),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        // No response to parse
        return null;
    }

    /**
     * Produces {"cameraId":{"Id":cameraId},"presetId":preset.getNumber()}. A JSONException from
     * put is only logged, so a partial body can still be sent.
     */
    private static JSONObject buildRequest(String cameraId, PtzPreset preset) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject cameraIdJson = new JSONObject();
        try {
            cameraIdJson.put(JSON_ID, cameraId);
            jsonRequest.put(JSON_CAMERA_ID, cameraIdJson);
            jsonRequest.put(JSON_PRESET_ID, preset.getNumber());
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ go to preset id request: " + jsonRequest.toString());
        return jsonRequest;
    }
}
