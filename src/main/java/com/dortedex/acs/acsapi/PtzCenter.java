/*
 * Asks the server to center a PTZ camera on a point in the image. call builds a JSON body with the
 * camera ID and the command's point plus image size. It POSTs that body to the Center path with
 * basic-auth headers, ignores the reply and returns null.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up a PTZ center request to ACS REST API.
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

    /**
     * @param jsonClient    used for the request.
     * @param system        the current system.
     * @param camera        targeted camera.
     * @param ptzCommand    values from the command
     */
    public PtzCenter(final JsonClient jsonClient,
                      final com.dortedex.acs.data.System system,
                      final Camera   camera,
                      final PtzCenterCommand ptzCommand) {
        super(jsonClient, system);
        this.camera = camera;
        this.ptzCommand = ptzCommand;
    }


    public Void call() throws Exception {
        sendRequest(createRequest());
        AxisLog.d("PTZ center request done.");
        return null;
    }


    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId(),
                             ptzCommand),
                createUrl(API_URL_PTZ_CENTER),
                createHeaderPropertiesWithBasicAuth());
    }


    /**
     * Body shape:
     * {"cameraId":{"Id":id},"coordinates":{"X":x,"Y":y,"ImageWidth":w,"ImageHeight":h}}. Example:
     * a point (320, 240) in a 640 x 480 image sends X 320, Y 240, ImageWidth 640 and ImageHeight
     * 480, so the point travels with the size of the frame it was taken from.
     */
    private static JSONObject buildRequest(final String cameraId, final PtzCenterCommand ptzCommand) {
        final JSONObject requestObject = new JSONObject();
        final JSONObject cameraObject = new JSONObject();
        final JSONObject coordinatesObject = new JSONObject();


        try {
            cameraObject.put(JSON_ID, cameraId);
            requestObject.put(JSON_CAMERA_ID, cameraObject);

            // The point and size are sent as given, with no scaling or range check here.
            coordinatesObject.put(JSON_COORDINATES_X, ptzCommand.getPoint().getX());
            coordinatesObject.put(JSON_COORDINATES_Y, ptzCommand.getPoint().getY());
            coordinatesObject.put(JSON_COORDINATES_IMAGE_WIDTH, ptzCommand.getSize().getWidth());
            coordinatesObject.put(JSON_COORDINATES_IMAGE_HEIGHT, ptzCommand.getSize().getHeight());
            // Added only after all four coordinate values. If any coordinate put throws, the body
            // keeps cameraId but has no coordinates key at all. The exception is logged, and the
            // partial body is still returned and sent.
            requestObject.put(JSON_COORDINATES, coordinatesObject);

        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("PTZ center request: " + requestObject.toString());
        return requestObject;
    }


    @Override
    Object parseResponse(final JSONObject response) throws JSONException {
        return null;
    }
}
