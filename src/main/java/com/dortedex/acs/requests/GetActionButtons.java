/*
 * Fetches the action buttons for a list of cameras, returning a map from camera id to that
 * camera's enabled buttons. call() first checks that the server's API version is at least 1.6;
 * older servers get an empty map without any request being sent. Otherwise it posts the camera ids
 * and parses the "ActionButtons" object, which is keyed by camera id. Parsing tolerates bad
 * entries: a button that fails to parse is logged and skipped, and a missing camera entry stops
 * parsing with the cameras read so far.
 */
package com.dortedex.acs.requests;

import androidx.annotation.NonNull;

import com.dortedex.acs.data.ActionButton;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionButtons extends BaseAcsRequest implements Callable<HashMap<String, ArrayList<ActionButton>>> {
    private static final String API_URL_GET_ACTION_BUTTONS = "Acs/Api/ActionButtonFacade/GetActionButtons";

    private static final String JSON_ID = "Id";
    private static final String JSON_CAMERA_IDS = "cameraIds";

    private static final String ACTION_BUTTONS = "ActionButtons";
    private static final String ACTION_BUTTON_ID = JSON_ID;
    private static final String IS_TOGGLE_BUTTON = "IsToggleButton";
    private static final String ACTION_BUTTON_LABEL = "Label";
    private static final String ACTION_BUTTON_UNTOGGLE_LABEL = "UntoggleLabel";
    private static final String ACTION_BUTTON_STATE = "ButtonState";

    /**
     * Minimum server API version for this call. call() compares against it before doing any
     * network work.
     */
    public static final Version ACTION_BUTTON_REQUIRE_API_VERSION = new Version(1, 6);

    /**
     * Drives both the request body and the parse loop, so the result keys follow this list's ids
     * and order.
     */
    private final ArrayList<Camera> cameras;

    public GetActionButtons(JsonClient jsonClient, System system, ArrayList<Camera> cameras) {
        super(jsonClient, system);
        this.cameras = cameras;
    }

    @Override
    public HashMap<String, ArrayList<ActionButton>> call() throws Exception {
        // For example, a server reporting 1.5 returns an empty map here, while 1.6 or 2.0 proceeds
        // to the request.
        if (!system.getVersion().isGreaterThanOrEqual(ACTION_BUTTON_REQUIRE_API_VERSION)) {
            AxisLog.d("Get action buttons API not available for server "
                    + system.getVersion() + ", need " + ACTION_BUTTON_REQUIRE_API_VERSION);
            return new HashMap<>();
        }

        // Build the request.
        final JsonRequest request = createRequest();

        // Get data from the server as JSONObject.
        JSONObject jsonResponse = sendRequest(request);
        AxisLog.d("Get action button response: " + jsonResponse);

        return parseResponse(jsonResponse);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(buildActionButtonRequest(),
                createUrl(API_URL_GET_ACTION_BUTTONS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Body shape is {"cameraIds":[{"Id":"a"},{"Id":"b"}]}. An empty camera list sends an empty
     * array.
     */
    private JSONObject buildActionButtonRequest() {
        JSONObject requestJsonObject = new JSONObject();
        JSONArray cameraIds = new JSONArray();

        try {
            for (int i = 0; i < cameras.size(); i++) {
                JSONObject cameraJson = new JSONObject();
                cameraJson.put(JSON_ID, cameras.get(i).getCameraId());
                cameraIds.put(cameraJson);
            }
            requestJsonObject.put(JSON_CAMERA_IDS, cameraIds);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("Action button request: " + requestJsonObject.toString());

        return requestJsonObject;
    }

    @Override
    HashMap<String, ArrayList<ActionButton>> parseResponse(final JSONObject jsonResponse) throws JSONException {
        HashMap<String, ArrayList<ActionButton>> actionButtonsForCameras = new HashMap<>();

        // A null reply yields an empty map rather than an exception.
        if (jsonResponse == null) return actionButtonsForCameras;

        try {
            // If the reply has no "ActionButtons" object, the outer catch returns the still-empty
            // map.
            JSONObject jsonActionButtons = jsonResponse.getJSONObject(ACTION_BUTTONS);

            for (int i = 0; i < cameras.size(); i++) {
                ArrayList<ActionButton> buttons = new ArrayList<>();
                // Throws when this camera id has no array. The outer catch then returns only the
                // cameras handled before it, so later cameras get no entry.
                JSONArray buttonsJson = jsonActionButtons.getJSONArray(cameras.get(i).getCameraId());
                for (int j = 0; j < buttonsJson.length(); j++) {
                    try {
                        ActionButton actionButton = parseActionButton(buttonsJson.getJSONObject(j));
                        // Disabled buttons are dropped, so a camera whose buttons are all disabled
                        // maps to an empty list.
                        if (!actionButton.buttonIsDisabled()) {
                            buttons.add(actionButton);
                        }
                    } catch (JSONException e) {
                        AxisLog.d("Failed to parse action button for camera: " + cameras.get(i).getCameraId(), e);
                    }
                }
                // If the camera list contains a duplicate id, the later iteration replaces the
                // earlier list.
                actionButtonsForCameras.put(cameras.get(i).getCameraId(), buttons);
            }
        } catch (JSONException e) {
            return actionButtonsForCameras;
        }
        return actionButtonsForCameras;
    }

    @NonNull
    private ActionButton parseActionButton(JSONObject jsonActionButton) throws JSONException {
        // The button id is nested: the reply holds {"Id":{"Id":"..."}}. Id, IsToggleButton, Label
        // and ButtonState are required, and a missing one throws so the caller skips this button.
        String buttonId = jsonActionButton.getJSONObject(ACTION_BUTTON_ID).getString(JSON_ID);
        boolean isToggleButton = jsonActionButton.getBoolean(IS_TOGGLE_BUTTON);
        String label = jsonActionButton.getString(ACTION_BUTTON_LABEL);
        String untoggleLabel = null;
        // UntoggleLabel is optional and stays null when absent.
        if (jsonActionButton.has(ACTION_BUTTON_UNTOGGLE_LABEL)) {
            untoggleLabel = jsonActionButton.getString(ACTION_BUTTON_UNTOGGLE_LABEL);
        }
        int buttonState = jsonActionButton.getInt(ACTION_BUTTON_STATE);
        return new ActionButton(buttonId, isToggleButton, label, untoggleLabel, buttonState);
    }
}
