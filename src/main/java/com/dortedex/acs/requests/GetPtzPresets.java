/*
 * Fetches the PTZ presets of one camera from the server and returns them as a list of PtzPreset
 * objects. call builds the request from the camera given at construction and sends it through the
 * inherited sendRequest. It then logs the raw reply and hands it to parseResponse. The request
 * body and the failure log both use the same camera ID. A preset that fails to parse is dropped,
 * and the rest of the call still succeeds.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPtzPresets extends BaseAcsRequest implements Callable<List<PtzPreset>> {

    /**
     * Public version constant; nothing in this class reads it.
     */
    public static final Version GET_PTZ_PRESETS_API_VERSION = new Version(1, 6);

    private static final String API_URL_GET_PTZ_PRESETS = "Acs/Api/PtzFacade/GetPtzPresets";

    static final String JSON_ARRAY = "array";
    static final String JSON_CAMERA_ID = "cameraId";
    static final String JSON_ID = "Id";

    private static final String JSON_NAME = "Name";

    final Camera camera;

    public GetPtzPresets(JsonClient client, System system, Camera camera) {
        super(client, system);
        this.camera = camera;
    }

    @Override
    public List<PtzPreset> call() throws Exception {
        JsonRequest request = createRequest();
        JSONObject response = sendRequest(request);
        AxisLog.d("Get PTZ presets response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        JSONObject jsonBody = buildRequest(camera.getCameraId());
        return JsonRequest.createPostRequest(jsonBody, createUrl(API_URL_GET_PTZ_PRESETS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces {"cameraId": {"Id": cameraId}}. A JSONException from put is only logged, and the
     * possibly partial object is still returned, so the caller always gets a body.
     */
    private static JSONObject buildRequest(String cameraId) {
        JSONObject jsonRequest = new JSONObject();
        JSONObject cameraIdJson = new JSONObject();
        try {
            cameraIdJson.put(JSON_ID, cameraId);
            jsonRequest.put(JSON_CAMERA_ID, cameraIdJson);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("get presets request: " + jsonRequest.toString());
        return jsonRequest;
    }

    @Override
    List<PtzPreset> parseResponse(JSONObject response) throws JSONException {
        List<PtzPreset> ptzPresets = new ArrayList<>();
        if (response == null) {
            return ptzPresets;
        }
        JSONArray array = response.getJSONArray(JSON_ARRAY);
        for (int i = 0; i < array.length(); i++) {
            try {
                // Each element is read as a string and parsed again as a JSON object. An element
                // that fails here, or lacks an integer Id or a Name, is logged with the camera ID
                // and skipped, so the list keeps only the presets that parsed.
                JSONObject presetObject = new JSONObject(array.getString(i));
                ptzPresets.add(new PtzPreset(presetObject.getInt(JSON_ID),
                        presetObject.getString(JSON_NAME)));
            } catch (JSONException e) {
                AxisLog.d("Failed to parse get PTZ presets for camera: " + camera.getCameraId(), e);
            }
        }
        return ptzPresets;
    }
}
