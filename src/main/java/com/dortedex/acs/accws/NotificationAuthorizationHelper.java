/*
 * Turns a full request URL and HTTP method into an Authorization value.
 */
package com.dortedex.acs.accws;

public interface NotificationAuthorizationHelper {
    String generateAuthorization(String url, String httpMethod);
}
