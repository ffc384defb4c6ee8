package com.dortedex.acs.acsapi.jsonclient;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for creating the Json body of a snapshots request.
 */
public class JsonBodyBuilder {

    private static final String JSON_CAMERA_IDS = "cameraIds";
    private static final String JSON_ID = "Id";

    private static final String JSON_PREFERRED_RESOLUTION = "preferredResolution";
    private static final String JSON_WIDTH = "Width";
    private static final String JSON_HEIGHT = "Height";


    /**
     * Creates a Json object holding the camera ids and the preferred resolution.
     *
     * @param cameraGuids  to use in REST API calling
     * @param resolution input width / height
     * @return Json object with the camera ids and the preferred resolution
     */
    public static JSONObject buildSnapshotsRange(List<String> cameraGuids, Resolution resolution) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject requestJson = new JSONObject();

        try {
            for (String cameraGuid : cameraGuids) {
                JSONObject cameraJson = new JSONObject();
                cameraJson.put(JSON_ID, cameraGuid);
                array.put(cameraJson);
            }
            json.put(JSON_CAMERA_IDS, array);

            requestJson.put(JSON_HEIGHT, resolution.getHeight());
            requestJson.put(JSON_WIDTH, resolution.getWidth());
            json.put(JSON_PREFERRED_RESOLUTION, requestJson);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("Created snapshots range response: " + json);

        return json;
    }
}
