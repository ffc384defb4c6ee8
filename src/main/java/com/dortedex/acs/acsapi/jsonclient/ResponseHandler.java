/*
 * Callback that receives a response of type T; handling may throw JSONException.
 */
package com.dortedex.acs.acsapi.jsonclient;

import org.json.JSONException;

public interface ResponseHandler<T> {
    void handleResponse(T t) throws JSONException;
}
