/*
 * Asks the server to zoom one camera by a number of steps. call() builds a POST with a small JSON
 * body naming the camera and the step count, sends it through the inherited sendRequest, and
 * returns null. The camera and step count are fixed at construction, so repeated calls send
 * identical requests.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the request of a zoom operation in the ACS server.
 *
 */
public class PtzZoom extends BaseAcsRequest implements Callable<Void> {

    private static final String API_URL_PTZ_ZOOM = "Acs/Api/PtzFacade/Zoom";
    private static final String JSON_ID = "Id";
    private static final String JSON_CAMERA_ID = "cameraId";
    private static final String JSON_STEPS = "steps";

    private final Camera camera;
    /**
     * Sent as the "steps" value exactly as given, with no check on sign or range.
     */
    private final int steps;

    public PtzZoom(JsonClient jsonClient, com.dortedex.acs.data.System system, Camera camera, int steps) {
        super(jsonClient, system);
        this.camera = camera;
        this.steps = steps;
    }

    /**
     * Send the PTZ command request to the server.
     *
     * @return always null.
     * @throws Exception if the request could not be sent.
     */
    @Override
    public Void call() throws Exception {

        // Failures in building or sending the request reach the caller; the done message is logged
        // only after sendRequest returns.
        sendRequest(createRequest());
        AxisLog.d("PTZ zoom request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(), steps),
                createUrl(API_URL_PTZ_ZOOM),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * For camera "c1" and 3 steps, the body is {"cameraId":{"Id":"c1"},"steps":3}.
     */
    private static JSONObject buildRequest(String cameraId, int steps) {
        JSONObject jsonObject = new JSONObject();
        JSONObject cameraIdObject = new JSONObject();
        try {
            cameraIdObject.put(JSON_ID, cameraId);
            jsonObject.put(JSON_CAMERA_ID, cameraIdObject);

            jsonObject.put(JSON_STEPS, steps);
        } catch (JSONException exception) {
            // The error is logged and whatever was built so far is still returned and posted.
            AxisLog.exceptionWithStackTrace(exception);
        }
        AxisLog.d("PTZ zoom request: " + jsonObject.toString());
        return jsonObject;
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        // The reply is ignored; call() does not use this method.
        return null;
    }
}
