package com.dortedex.acs.interfaces;

import org.json.JSONException;

/**
 * Callback for a response. Implementations may throw JSONException, which callers must handle.
 */
public interface ResponseHandler<T> {
    void handleResponse(T object) throws JSONException;
}
