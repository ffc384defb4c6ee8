/*
 * Asks the server to center one camera's pan, tilt and zoom on a point. call() runs the work, so
 * an executor can submit it as a Callable. It builds a POST whose JSON body holds the camera id
 * and the point with its image size, sends it with sendRequest, and ignores any reply. The camera
 * and command are fixed at construction, so each call sends the same body.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the request of a pan, tilt and zoom centering in the ACS server.
 *
 */
public class PtzCenter extends BaseAcsRequest implements Callable<Void> {

    private static final String API_URL_PTZ_CENTER = "Acs/Api/PtzFacade/Center";
    private static final String JSON_ID = "Id";
    private static final String JSON_CAMERA_ID = "cameraId";
    private static final String JSON_COORDINATES = "coordinates";
    private static final String JSON_COORDINATES_X = "X";
    private static final String JSON_COORDINATES_Y = "Y";
    private static final String JSON_COORDINATES_IMAGE_WIDTH = "ImageWidth";
    private static final String JSON_COORDINATES_IMAGE_HEIGHT = "ImageHeight";

    private final Camera camera;
    private final PtzCenterCommand ptzCommand;

    public PtzCenter(JsonClient jsonClient, com.dortedex.acs.data.System system, Camera camera,
            PtzCenterCommand ptzCommand) {
        super(jsonClient, system);
        this.camera = camera;
        this.ptzCommand = ptzCommand;
    }

    /**
     * Send the PTZ command request to the server.
     *
     * @return always null.
     * @throws Exception if the request could not be sent.
     */
    @Override
    public Void call() throws Exception {

        // Exceptions from URL building or sending reach the caller of call(); the log line runs
        // only on success.
        sendRequest(createRequest());
        AxisLog.d("PTZ center request done.");
        return null;
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // Arguments go body first, then URL, then the basic-auth headers.
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(), ptzCommand),
                createUrl(API_URL_PTZ_CENTER),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces {"cameraId":{"Id":id},"coordinates":{"X":x,"Y":y,"ImageWidth":w,"ImageHeight":h}},
     * with the values copied from the command's point and size unchanged.
     */
    private static JSONObject buildRequest(String cameraId, PtzCenterCommand command) {
        JSONObject jsonObject = new JSONObject();
        JSONObject cameraIdObject = new JSONObject();
        JSONObject coordinatesObject = new JSONObject();
        try {
            cameraIdObject.put(JSON_ID, cameraId);
            jsonObject.put(JSON_CAMERA_ID, cameraIdObject);

            // X and Y come from the command's point, and ImageWidth and ImageHeight from its size.
            // This method does no scaling or range check.
            coordinatesObject.put(JSON_COORDINATES_X, command.getPoint().getX());
            coordinatesObject.put(JSON_COORDINATES_Y, command.getPoint().getY());
            coordinatesObject.put(JSON_COORDINATES_IMAGE_WIDTH, command.getSize().getWidth());
            coordinatesObject.put(JSON_COORDINATES_IMAGE_HEIGHT, command.getSize().getHeight());
            jsonObject.put(JSON_COORDINATES, coordinatesObject);
        } catch (JSONException exception) {
            // A JSONException is only logged, and the object is still returned and sent, possibly
            // without the keys that came after the failure.
            AxisLog.exceptionWithStackTrace(exception);
        }
        AxisLog.d("PTZ center request: " + jsonObject.toString());
        return jsonObject;
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        // The server reply is not interpreted, and call() returns null whatever it holds.
        return null;
    }
}
