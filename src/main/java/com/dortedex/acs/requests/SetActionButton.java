/*
 * Sets an action button on the server to a given integer state and reports whether the server
 * confirmed it. call() builds a POST whose body holds the button id and new state, sends it with
 * sendRequest, and passes the JSON reply to parseResponse. The reply is reduced to the server's
 * IsButtonSet flag, and any missing or unreadable reply counts as false.
 */
package com.dortedex.acs.requests;

import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For setting the state of an action button.
 *
 */
public class SetActionButton extends BaseAcsRequest implements Callable<Boolean> {
    private static final String API_URL_SET_ACTION_BUTTONS = "Acs/Api/ActionButtonFacade/SetActionButton";
    private static final String JSON_ID = "Id";
    private static final String JSON_BUTTON_ID = "buttonId";
    private static final String JSON_BUTTON_STATE = "buttonState";
    private static final String IS_BUTTON_SET = "IsButtonSet";

    private final String actionButtonId;
    /**
     * Sent unchanged as "buttonState"; this class puts no limit on its value.
     */
    private final int theNewButtonState;

    public SetActionButton(JsonClient jsonClient, com.dortedex.acs.data.System system, String actionButtonId,
            int state) {
        super(jsonClient, system);
        this.actionButtonId = actionButtonId;
        this.theNewButtonState = state;
    }



    @Override
    public Boolean call() throws Exception {

        // The response is logged before parsing, and may be null, which parseResponse handles.
        JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get set action button response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildSetActionButtonRequest(actionButtonId,theNewButtonState),
                createUrl(API_URL_SET_ACTION_BUTTONS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * For button "b7" and state 1, the body is {"buttonId":{"Id":"b7"},"buttonState":1}.
     */
    private static JSONObject buildSetActionButtonRequest(String buttonId, int buttonState) {
        JSONObject jsonObject = new JSONObject();
        JSONObject buttonIdObject = new JSONObject();
        try {
            buttonIdObject.put(JSON_ID, buttonId);
            jsonObject.put(JSON_BUTTON_ID, buttonIdObject);
            jsonObject.put(JSON_BUTTON_STATE, buttonState);

        } catch (JSONException exception) {
            // A JSONException is logged, not rethrown, so a partly built body is still sent.
            AxisLog.exceptionWithStackTrace(exception);
        }
        AxisLog.d("Set action button request: " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Returns false for a null reply, and for a reply whose IsButtonSet key is missing or cannot
     * be read as a boolean. Only a readable true yields true.
     */
    @Override
    Boolean parseResponse(JSONObject response) throws JSONException {
        if (response == null) {
            return false;
        }
        try {
            return response.getBoolean(IS_BUTTON_SET);
        } catch (JSONException e) {
            return false;
        }
    }
}
