/*
 * Sends a PTZ zoom of a number of steps for one camera. call builds
 * {"cameraId":{"Id":id},"steps":steps}, POSTs it to the Zoom path with basic-auth headers, and
 * returns null without reading the reply.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class PtzZoom extends BaseAcsRequest implements Callable<Void> {

    private static final String API_URL_PTZ_ZOOM = "Acs/Api/PtzFacade/Zoom";

    private static final String JSON_ID = "Id";
    private static final String JSON_CAMERA_ID = "cameraId";
    private static final String JSON_STEPS = "steps";

    private final Camera camera;
    /**
     * Passed to the server unchanged, with no range or sign check here, so zero or negative values
     * are sent as they are.
     */
    private final int steps;

    public PtzZoom(final JsonClient jsonClient,
                   final com.dortedex.acs.data.System system,
                   final Camera camera,
                   final int steps) {
        super(jsonClient, system);
        this.camera = camera;
        this.steps = steps;
    }

    public Void call() throws Exception {
        sendRequest(createRequest());
        AxisLog.d("PTZ zoom request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(),
                        steps),
                createUrl(API_URL_PTZ_ZOOM),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * The catch only logs, so the body is returned whatever happens. A null cameraId leaves the
     * nested camera object empty, because org.json drops keys put with a null value.
     */
    private static JSONObject buildRequest(final String cameraId, final int steps) {
        final JSONObject requestObject = new JSONObject();
        final JSONObject cameraObject = new JSONObject();

        try {
            cameraObject.put(JSON_ID, cameraId);
            requestObject.put(JSON_CAMERA_ID, cameraObject);
            requestObject.put(JSON_STEPS, steps);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ zoom request: " + requestObject.toString());
        return requestObject;
    }

    @Override
    Object parseResponse(final JSONObject response) throws JSONException {
        return null;
    }
}
