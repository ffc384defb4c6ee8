/*
 * Moves a camera to a PTZ preset chosen by its name instead of its number. It inherits camera,
 * ptzPreset and the shared JSON key names from GoToPresetId, and replaces only the URL, the
 * request body and call. The server reply is not read, so call returns null once sendRequest
 * finishes.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoToPreset extends GoToPresetId implements Callable<Void> {

    private static final String API_URL_PTZ_GO_TO_PRESET = "Acs/Api/PtzFacade/GotoPreset";

    private static final String JSON_PRESET_NAME = "presetName";

    public GoToPreset(JsonClient client, System system, Camera camera, PtzPreset ptzPreset) {
        super(client, system, camera, ptzPreset);
    }

    @Override
    public Void call() throws Exception {
        JsonRequest request = createRequest();
        sendRequest(request);
        AxisLog.d("PTZ go to preset request done.");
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
     * This private static method hides, rather than overrides, the one in GoToPresetId.
     * createRequest here calls this version, which puts presetName from preset.getName() where the
     * parent puts presetId. A failing put is logged and the partial body is returned.
     */
    private static JSONObject buildRequest(String cameraId, PtzPreset preset) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject cameraIdJson = new JSONObject();
        try {
            cameraIdJson.put(JSON_ID, cameraId);
            jsonRequest.put(JSON_CAMERA_ID, cameraIdJson);
            jsonRequest.put(JSON_PRESET_NAME, preset.getName());
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ go to preset request: " + jsonRequest.toString());
        return jsonRequest;
    }
}
