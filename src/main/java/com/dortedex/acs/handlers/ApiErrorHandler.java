/*
 * Turns a JSON error object with Type and Message strings into ErrorData: API_EXCEPTION with the
 * message when Type is ApiException, NONE for any other type, and UNKNOWN with the exception text
 * when either key is missing.
 */
package com.dortedex.acs.handlers;

import com.dortedex.acs.data.ErrorData;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorHandler {
    private static final String ERROR_TYPE = "Type";
    private static final String ERROR_MESSAGE = "Message";
    private static final String ERROR_API_EXCEPTION =  "ApiException";

    public ErrorData handleApiError(JSONObject jsonError) {
        try {
            final String errorType = jsonError.getString(ERROR_TYPE);
            final String message = jsonError.getString(ERROR_MESSAGE);
            switch (errorType) {
                case ERROR_API_EXCEPTION:
                    AxisLog.d("Got ApiException, with message: " + message);
                    return new ErrorData(ErrorData.ErrorType.API_EXCEPTION, message);
            }
        } catch (JSONException ex) {
            AxisLog.exceptionWithStackTrace(ex);
            return new ErrorData(ErrorData.ErrorType.UNKNOWN, ex.toString());
        }
        // Reached for every Type other than ApiException, so those errors carry no message.
        return new ErrorData(ErrorData.ErrorType.NONE);
    }
}
