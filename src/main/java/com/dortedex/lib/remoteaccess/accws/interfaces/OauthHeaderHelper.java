package com.dortedex.lib.remoteaccess.accws.interfaces;

/**
 * Signs requests to the cloud web service: returns the Authorization header value for a request
 * with the given URL and HTTP method.
 */
public interface OauthHeaderHelper {
    String generateAuthorization(String url, String httpMethod);
}
