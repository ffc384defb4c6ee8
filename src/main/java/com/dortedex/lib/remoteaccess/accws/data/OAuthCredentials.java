package com.dortedex.lib.remoteaccess.accws.data;

/** The OAuth token and secret that the cloud web service gives a device user at login. */
public class OAuthCredentials {
    private final String token;
    private final String secret;

    public OAuthCredentials(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
