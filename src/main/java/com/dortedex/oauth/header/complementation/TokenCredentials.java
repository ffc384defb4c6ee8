package com.dortedex.oauth.header.complementation;

/**
 * The OAuth 1.0a token credentials: token and token secret.
 */
public class TokenCredentials {
    private final String token;
    private final String secret;

    public TokenCredentials(String token, String secret) {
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
