package com.dortedex.oauth.header.complementation;

import java.security.SecureRandom;

/**
 * Makes the oauth_nonce of a request: 32 random hex digits, unreserved in URLs so it needs no
 * encoding.
 */
public final class NonceGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private NonceGenerator() {}

    public static String generateNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder nonce = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            nonce.append(String.format("%02x", b & 0xff));
        }
        return nonce.toString();
    }
}
