package com.dortedex.acs.remote.notificationservice

/**
 * Callers pass the full versioned request URL, so the authorization covers that exact path.
 */
interface NotificationAuthorizationHelper {
    /**
     * Generate an authorization string to be used for a request to the notification service.
     *
     * @param url the full url
     * @param httpMethod the http method
     * @return an authorization String
     */
    fun generateAuthorization(url: String, httpMethod: String): String
}
