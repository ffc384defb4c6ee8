/*
 * Fetches action buttons from the server for a fixed list of cameras and returns them keyed by
 * camera id. call() first compares the system's version with 1.6; a lower version is logged and
 * gives an empty map without contacting the server. Otherwise createRequest posts a body listing
 * every camera id, the inherited sendRequest sends it, and parseResponse reads back one button
 * array per camera and keeps only the enabled buttons. The same cameras list drives both the
 * request and the keys read from the response, so each camera is looked up under the id it was
 * requested with.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.data.ActionButton;
import com.dortedex.acs.data.Camera;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to fetch the Action buttons from the ACS server. Action buttons are fetched for the cameras provided in the
 * constructor. If the system doesn't have the correct version this task is disabled.
 */
public class GetActionButtons extends BaseAcsRequest implements Callable<HashMap<String, ArrayList<ActionButton>>> {

    public static final Version ACTION_BUTTON_REQUIRE_API_VERSION = new Version(1, 6);

    private static final String API_URL_GET_ACTION_BUTTONS = "Acs/Api/ActionButtonFacade/GetActionButtons";
    private static final String ACTION_BUTTONS = "ActionButtons";
    private static final String JSON_CAMERA_IDS = "cameraIds";
    private static final String JSON_ID = "Id";

    private static final String ACTION_BUTTON_ID = "Id";
    private static final String ACTION_BUTTON_LABEL = "Label";
    private static final String ACTION_BUTTON_STATE = "ButtonState";
    private static final String ACTION_BUTTON_UNTOGGLE_LABEL = "UntoggleLabel";
    private static final String IS_TOGGLE_BUTTON = "IsToggleButton";

    /**
     * Cameras whose ids go into the request body and whose ids are looked up in the response; the
     * reference is stored as given.
     */
    private final ArrayList<Camera> cameras;

    public GetActionButtons(JsonClient client, com.dortedex.acs.data.System system, ArrayList<Camera> cameras) {
        super(client, system);
        this.cameras = cameras;
    }

    @Override
    public HashMap<String, ArrayList<ActionButton>> call() throws Exception {
        // A server reporting 1.5 stops here with an empty map, while 1.6 or anything higher goes
        // on to send the request.
        if (!system.getVersion().isGreaterThanOrEqual(ACTION_BUTTON_REQUIRE_API_VERSION)) {
            AxisLog.d("Get action buttons API not available for server " + system.getVersion() + ", need " +
                    ACTION_BUTTON_REQUIRE_API_VERSION);
            return new HashMap<>();
        }
        JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get action button response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildActionButtonRequest(),
                createUrl(API_URL_GET_ACTION_BUTTONS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Produces {"cameraIds":[{"Id":id1},{"Id":id2},...]} in list order, and an empty array for an
     * empty list. A JSONException is logged and whatever was built so far is returned instead of
     * being thrown.
     */
    private JSONObject buildActionButtonRequest() {
        JSONObject request = new JSONObject();
        JSONObject requestInfo;
        JSONArray cameraIdsArray = new JSONArray();

        try {
            for (int i = 0; i < cameras.size(); i++) {
                requestInfo = new JSONObject();

                // Id
                requestInfo.put(JSON_ID, cameras.get(i).getCameraId());
                cameraIdsArray.put(requestInfo);
            }
            request.put(JSON_CAMERA_IDS, cameraIdsArray);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("Action button request: " + request.toString());
        return request;
    }

    /**
     * A null response gives an empty map. A missing "ActionButtons" object also gives an empty
     * map, through the outer catch.
     */
    @Override
    HashMap<String, ArrayList<ActionButton>> parseResponse(JSONObject response) throws JSONException {
        HashMap<String, ArrayList<ActionButton>> buttonsMap = new HashMap<>();
        if (response == null) {
            return buttonsMap;
        }
        try {
            // A missing ActionButtons object jumps to the outer catch. A camera without an array
            // gets no entry, and the remaining cameras are still parsed.
            JSONObject buttons = response.getJSONObject(ACTION_BUTTONS);
            for (int i = 0; i < cameras.size(); i++) {
                ArrayList<ActionButton> buttonList = new ArrayList<>();

                // optJSONArray returns null when the key is absent or is not an array, so the
                // camera is skipped rather than failing the whole parse.
                JSONArray jsonButtons = buttons.optJSONArray(cameras.get(i).getCameraId());
                if (jsonButtons == null) {
                    continue;
                }

                for (int j = 0; j < jsonButtons.length(); j++) {
                    // Each button has its own try, so one malformed button is logged and dropped
                    // while the camera's other buttons are still kept.
                    try {
                        JSONObject jsonButton = jsonButtons.getJSONObject(j);
                        ActionButton button = parseActionButton(jsonButton);
                        // Buttons for which buttonIsDisabled() returns true never reach the
                        // result.
                        if (!button.buttonIsDisabled()) {
                            buttonList.add(button);
                        }
                    } catch (JSONException e) {
                        AxisLog.d("Failed to parse action button for camera: " + cameras.get(i).getCameraId(), e);
                    }
                }
                // The entry is stored even when the list is empty, for example when every button
                // was disabled. An empty list therefore means the server sent an array, while a
                // missing key means it did not.
                buttonsMap.put(cameras.get(i).getCameraId(), buttonList);
            }
        } catch (JSONException jsonException) {
            // No ActionButtons found.
        }
        return buttonsMap;
    }

    /**
     * The button id is nested as {"Id":{"Id":"..."}}. IsToggleButton, Label and ButtonState are
     * required and throw if missing, while UntoggleLabel is optional and becomes null when absent.
     */
    private ActionButton parseActionButton(JSONObject jsonButton) throws JSONException {
        String buttonId = jsonButton.getJSONObject(ACTION_BUTTON_ID).getString(JSON_ID);
        boolean isToggleButton = jsonButton.getBoolean(IS_TOGGLE_BUTTON);
        String label = jsonButton.getString(ACTION_BUTTON_LABEL);
        String untoggleLabel = jsonButton.has(ACTION_BUTTON_UNTOGGLE_LABEL) ? jsonButton
                .getString(ACTION_BUTTON_UNTOGGLE_LABEL) : null;
        int buttonState = jsonButton.getInt(ACTION_BUTTON_STATE);

        return new ActionButton(buttonId, isToggleButton, label, untoggleLabel, buttonState);
    }
}
