/*
 * Fetches the PTZ presets of one camera, each with a numeric id and a name. call() posts
 * {"cameraId":{"Id":<camera id>}} to the PTZ presets endpoint through the inherited sendRequest
 * and parses the reply's "array" field. The package-private keys and camera field are shared with
 * GetPresets, which extends this class and replaces call, createRequest and parseResponse. A null
 * response gives an empty list, and a bad single entry is logged and skipped.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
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

/**
 * Class to fetch the PTZ presets.
 */
public class GetPtzPresets extends BaseAcsRequest implements Callable<List<PtzPreset>> {

    public static final Version GET_PTZ_PRESETS_API_VERSION = new Version(1, 6);

    private static final String API_URL_GET_PTZ_PRESETS = "Acs/Api/PtzFacade/GetPtzPresets";
    /**
     * These keys are package-private so GetPresets can build the same request body and read the
     * same array.
     */
    static final String JSON_ARRAY = "array";
    static final String JSON_CAMERA_ID = "cameraId";
    static final String JSON_ID = "Id";
    private static final String JSON_NAME = "Name";

    /**
     * Package-private so GetPresets can read the camera id for its own request and log messages.
     */
    final Camera camera;

    public GetPtzPresets(JsonClient client, com.dortedex.acs.data.System system, Camera camera) {
        super(client, system);
        this.camera = camera;
    }

    @Override
    public List<PtzPreset> call() throws Exception {

        JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get PTZ presets response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId()),
                createUrl(API_URL_GET_PTZ_PRESETS),
                createHeaderPropertiesWithBasicAuth());
    }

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

        // A missing "array" field throws out of parseResponse rather than giving an empty list.
        JSONArray jsonPresetArray = response.getJSONArray(JSON_ARRAY);
        for (int i = 0; i < jsonPresetArray.length(); i++) {
            try {
                // Each array element is a string holding JSON text, which is parsed a second time.
                // For example "{\"Id\":3,\"Name\":\"Door\"}" gives PtzPreset(3, "Door"), and a
                // non-JSON string is caught below.
                JSONObject jsonPreset = new JSONObject(jsonPresetArray.getString(i));
                PtzPreset preset = new PtzPreset(
                        jsonPreset.getInt(JSON_ID), jsonPreset.getString(JSON_NAME));
                presets.add(preset);
            } catch (JSONException e) {
                // The per-entry catch keeps the presets that parsed, so a reply with one broken
                // entry still returns the rest.
                AxisLog.d("Failed to parse get PTZ presets for camera: " + camera.getCameraId(), e);
            }
        }

        return presets;
    }
}
