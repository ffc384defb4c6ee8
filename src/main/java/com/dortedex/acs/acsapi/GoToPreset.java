/*
 * Moves a PTZ camera to a preset identified by its name rather than its number. It reuses
 * GoToPresetId's camera and preset fields and its shared JSON keys. It overrides createRequest and
 * call so the request goes to the GotoPreset path with a presetName field, and the server reply is
 * not read.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoToPreset extends GoToPresetId implements Callable<Void> {

    private static final String API_URL_PTZ_GO_TO_PRESET = "Acs/Api/PtzFacade/GotoPreset";

    private static final String JSON_PRESET_NAME = "presetName";

    public GoToPreset(final JsonClient jsonClient,
                      final com.dortedex.acs.data.System system,
                      final Camera camera,
                      final PtzPreset ptzPreset) {
        super(jsonClient, system, camera, ptzPreset);
    }

    public Void call() throws Exception {
        sendRequest(createRequest());
        AxisLog.d("PTZ go to preset request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // Because createRequest is overridden, the parent's number-based body is never built for
        // this class.
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(),
                        ptzPreset),
                createUrl(API_URL_PTZ_GO_TO_PRESET),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Static and private, so it hides rather than overrides the parent's buildRequest. The body is
     * {"cameraId":{"Id":cameraId},"presetName":name}. A JSONException is only logged, and whatever
     * was added so far is still sent.
     */
    private static JSONObject buildRequest(final String cameraId,
                                           final PtzPreset ptzPreset) {
        final JSONObject requestObject = new JSONObject();
        final JSONObject cameraObject = new JSONObject();
        try {
            cameraObject.put(JSON_ID, cameraId);
            requestObject.put(JSON_CAMERA_ID, cameraObject);
            requestObject.put(JSON_PRESET_NAME, ptzPreset.getName());
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ go to preset request: " + requestObject.toString());
        return requestObject;
    }

    @Override
    Object parseResponse(final JSONObject response) throws JSONException {
        return null;
    }
}
