/*
 * Fetches one camera's presets as plain names. It reuses GetPtzPresets' camera field and JSON
 * keys, but calls a different endpoint and reads a flatter response. The request body is
 * {"cameraId":{"Id":<id>}}, built by its own static buildRequest because the parent's is private.
 * call, createRequest and parseResponse all override the parent's versions, so only this class's
 * parsing runs. Each string in the reply's "array" becomes a PtzPreset carrying just a name.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to fetch the presets of a camera as plain preset names.
 */
public class GetPresets extends GetPtzPresets implements Callable<List<PtzPreset>> {
    private static final String API_URL_GET_PRESETS = "Acs/Api/PtzFacade/GetPresets";

    public GetPresets(JsonClient client, com.dortedex.acs.data.System system, Camera camera) {
        super(client, system, camera);
    }

    @Override
    public List<PtzPreset> call() throws Exception {

        JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get presets response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId()),
                createUrl(API_URL_GET_PRESETS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Builds the same body shape as the parent. A JSONException is logged and the partly filled
     * object is returned.
     */
    private static JSONObject buildRequest(String cameraId) {
        JSONObject request = new JSONObject();
        JSONObject jsonCameraId = new JSONObject();
        try {
            jsonCameraId.put(JSON_ID, cameraId);
            request.put(JSON_CAMERA_ID, jsonCameraId);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("get presets request: " + request.toString());
        return request;
    }

    @Override
    List<PtzPreset> parseResponse(JSONObject response) throws JSONException {

        List<PtzPreset> presets = new ArrayList<>();
        if (response == null) {
            return presets;
        }

        // A missing "array" field throws out of parseResponse, whereas a bad single element is
        // only logged and skipped.
        JSONArray jsonPresetArray = response.getJSONArray(JSON_ARRAY);
        for (int i = 0; i < jsonPresetArray.length(); i++) {
            try {
                // Each element is used directly as the preset name; for example ["Door","Gate"]
                // gives two presets named Door and Gate.
                PtzPreset preset = new PtzPreset(jsonPresetArray.getString(i));
                presets.add(preset);
            } catch (JSONException e) {
                AxisLog.d("Failed to parse get presets for camera: " + camera.getCameraId(), e);
            }
        }

        return presets;
    }
}
