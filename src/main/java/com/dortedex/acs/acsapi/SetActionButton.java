/*
 * Sets the state of a server-side action button and reports whether the server confirmed it. call
 * POSTs {"buttonId":{"Id":actionButtonId},"buttonState":state} to the SetActionButton path with
 * basic-auth headers. It then logs the reply and maps it to a Boolean through parseResponse.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActionButton extends BaseAcsRequest implements Callable<Boolean> {

    private static final String API_URL_SET_ACTION_BUTTONS = "Acs/Api/ActionButtonFacade/SetActionButton";

    private static final String JSON_BUTTON_ID = "buttonId";
    private static final String JSON_BUTTON_STATE = "buttonState";
    private static final String JSON_ID = "Id";

    private static final String IS_BUTTON_SET = "IsButtonSet";

    private final String actionButtonId;
    /**
     * Sent as a plain int; this class gives no meaning to particular values and does not check
     * them.
     */
    private final int theNewButtonState;

    public SetActionButton(final JsonClient jsonClient,
                           final com.dortedex.acs.data.System system,
                           final String actionButtonId,
                           final int theNewButtonState) {
        super(jsonClient, system);
        this.actionButtonId = actionButtonId;
        this.theNewButtonState = theNewButtonState;
    }

    public Boolean call() throws Exception {
        final JSONObject response = sendRequest(createRequest());
        AxisLog.d("Get set action button response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                buildSetActionButtonRequest(actionButtonId, theNewButtonState),
                createUrl(API_URL_SET_ACTION_BUTTONS),
                createHeaderPropertiesWithBasicAuth());
    }

    private static JSONObject buildSetActionButtonRequest(final String actionButtonId, final int theNewButtonState) {
        final JSONObject requestObject = new JSONObject();
        final JSONObject buttonObject = new JSONObject();
        try {
            buttonObject.put(JSON_ID, actionButtonId);
            requestObject.put(JSON_BUTTON_ID, buttonObject);
            requestObject.put(JSON_BUTTON_STATE, theNewButtonState);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }
        AxisLog.d("Set action button request: " + requestObject.toString());
        return requestObject;
    }

    /**
     * Never throws despite the signature: a null reply, a missing IsButtonSet key or a value that
     * is not a boolean all yield false. getBoolean also accepts the strings "true" and "false" in
     * any case, so {"IsButtonSet":"TRUE"} gives true, while {"IsButtonSet":1} gives false.
     */
    Boolean parseResponse(final JSONObject response) throws JSONException {

        final Boolean wasButtonSet = false;

        if (response == null) {
            return wasButtonSet;
        }

        try {
            return response.getBoolean(IS_BUTTON_SET);
        }
        catch (final JSONException iJsonException) {
            return wasButtonSet;
        }
    }
}
