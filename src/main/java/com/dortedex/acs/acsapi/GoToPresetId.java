/*
 * Moves a PTZ camera to a preset identified by its number. call builds a POST whose JSON body
 * names the camera and preset number, sends it to the GotoPresetId path with basic-auth headers,
 * and returns null whatever the server answers. GoToPreset subclasses it for name-based presets,
 * which is why the camera, the preset and two JSON keys are package-visible.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoToPresetId extends BaseAcsRequest implements Callable<Void> {

    private static final String API_URL_PTZ_GO_TO_PRESET = "Acs/Api/PtzFacade/GotoPresetId";

    /**
     * Shared with GoToPreset so both classes nest the camera ID under cameraId the same way.
     */
    static final String JSON_ID = "Id";
    static final String JSON_CAMERA_ID = "cameraId";

    private static final String JSON_PRESET_ID = "presetId";


    final Camera camera;
    final PtzPreset ptzPreset;

    /**
     * Version(1, 6) constant exposed to callers; nothing in this class compares against it.
     */
    public final static Version GO_TO_PRESET_ID_API_VERSION = new Version(1, 6);

    public GoToPresetId(final JsonClient jsonClient,
                      final com.dortedex.acs.data.System system,
                      final Camera camera,
                      final PtzPreset ptzPreset) {
        super(jsonClient, system);
        this.camera = camera;
        this.ptzPreset = ptzPreset;
    }

    public Void call() throws Exception {
        sendRequest(createRequest());
        AxisLog.d("PTZ go to preset id request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(),
                        ptzPreset),
                createUrl(API_URL_PTZ_GO_TO_PRESET),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces {"cameraId":{"Id":cameraId},"presetId":number}. With a null cameraId, org.json
     * drops the Id key and leaves an empty camera object. A JSONException is logged, not rethrown,
     * so a partial body may still be sent.
     */
    private static JSONObject buildRequest(final String cameraId,
                                           final PtzPreset ptzPreset) {
        final JSONObject requestObject = new JSONObject();
        final JSONObject cameraObject = new JSONObject();
        try {
            cameraObject.put(JSON_ID, cameraId);
            requestObject.put(JSON_CAMERA_ID, cameraObject);
            requestObject.put(JSON_PRESET_ID, ptzPreset.getNumber());
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ go to preset id request: " + requestObject.toString());
        return requestObject;
    }

    /**
     * call discards the server reply, so there is nothing to parse.
     */
    @Override
    Object parseResponse(final JSONObject response) throws JSONException {
        return null;
    }
}
