package com.dortedex.acs.helpers;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies with org.json. On a JSONException the error is only logged and the partly
 * filled object is returned.
 */
public class JsonBodyBuilder {

    private static final String JSON_RANGE = "range";
    private static final String JSON_START_INDEX = "StartIndex";
    private static final String JSON_NBR_OF_ELEMENTS = "NumberOfElements";

    private static final String JSON_WIDTH = "Width";
    private static final String JSON_HEIGHT = "Height";

    private static final String JSON_ID = "Id";
    private static final String JSON_CAMERA_IDS = "cameraIds";
    private static final String JSON_PREFERRED_RESOLUTION = "preferredResolution";

    /**
     * Creates the following json response:
     * {
     *      "range":
     *      {
     *          "StartIndex": X,
     *          "NumberOfElements": Y
     *      }
     * }
     *
     * @param startIndex The start index.
     * @param nbrOfElements The number of elements.
     * @return JSON formatted according to above.
     */
    public static JSONObject buildCameraListRange(int startIndex, int nbrOfElements) {
        // For example, (0, 20) gives {"range":{"StartIndex":0,"NumberOfElements":20}}. Values are
        // put in unchanged, with no range check.
        JSONObject response = new JSONObject();
        JSONObject range = new JSONObject();

        try {
            range.put(JSON_START_INDEX, startIndex);
            range.put(JSON_NBR_OF_ELEMENTS, nbrOfElements);
            response.put(JSON_RANGE, range);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.v("Created camera list range response: " + response.toString());

        return response;
    }

    /**
     * Creates a JSON object with the following format:
     * {
     *      "cameraIds": [
     *          {
     *              "Id": "<camera-id1>"
     *          },
     *          {
     *              "Id": "<camera-id-2>"
     *          }
     *      ],
     *      "preferredResolution": {
     *          "Width": W,
     *          "Height": H
     *      }
     * }
     *
     * @param cameraIds A list of camera ids that should be used.
     * @param snapshotResolution The desired resolution of the snapshots.
     * @return A JSON object as described above.
     */
    public static JSONObject buildSnapshotsRange(List<String> cameraIds, Resolution snapshotResolution) {
        JSONObject response = new JSONObject();
        JSONArray cameras = new JSONArray();
        JSONObject resolution = new JSONObject();

        try {
            // An empty list yields an empty cameraIds array. A null list throws
            // NullPointerException, which the catch below does not handle.
            for (String id : cameraIds) {
                JSONObject camera = new JSONObject();
                camera.put(JSON_ID, id);
                cameras.put(camera);
            }
            response.put(JSON_CAMERA_IDS, cameras);

            // snapshotResolution must be non-null. A null throws NullPointerException outside the
            // JSONException catch.
            resolution.put(JSON_HEIGHT, snapshotResolution.getHeight());
            resolution.put(JSON_WIDTH, snapshotResolution.getWidth());
            response.put(JSON_PREFERRED_RESOLUTION, resolution);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("Created snapshots range response: " + response.toString());

        return response;
    }
}
