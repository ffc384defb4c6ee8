/*
 * Turns the JSON error body of an ACS API reply into an ErrorData value by reading its "Type" and
 * "Message" fields.
 */
package com.dortedex.acs.acsapi.error;

import com.dortedex.acs.data.ErrorData;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorHandler {

    private static final String ERROR_TYPE = "Type";
    private static final String ERROR_MESSAGE = "Message";
    private static final String ERROR_API_EXCEPTION = "ApiException";

    public ErrorData handleApiError(JSONObject responseJson) {
        try {
            // Both keys are read before the type is checked, so a missing "Message" gives UNKNOWN
            // even when the type is not "ApiException".
            String type = responseJson.getString(ERROR_TYPE);

            String message = responseJson.getString(ERROR_MESSAGE);
            if (type.equals(ERROR_API_EXCEPTION)) {
                AxisLog.d("Got ApiException, with message: " + message);
                return new ErrorData(ErrorData.ErrorType.API_EXCEPTION, message);
            }

        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
            return new ErrorData(ErrorData.ErrorType.UNKNOWN, e.toString());
        }
        // Any type other than "ApiException", for example "Other", is treated as no error at all.
        return new ErrorData(ErrorData.ErrorType.NONE);
    }
}
