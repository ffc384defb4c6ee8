package com.dortedex.acs.interfaces;

/**
 * Callback for a response. Implementations may throw, for example JSONException when the response
 * lacks a key, and callers must handle it.
 */
public interface ResponseHandler<T> {
    void handleResponse(T object) throws Exception;
}
