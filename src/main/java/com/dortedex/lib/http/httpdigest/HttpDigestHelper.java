/*
 * Builds HTTP Digest authentication headers for a client. It picks a Digest challenge out of
 * WWW-Authenticate values, parses that challenge's directives into a session, and later computes
 * an Authorization header from the credentials and that session. The usual order is
 * isResponseContainingChallenge or findHttpDigestChallenge, then
 * createAuthenticationSessionFromChallenge, then createAuthorizationRequestHeader for each
 * request. The response value is the MD5 hex of HA1, the server nonce, the nonce count, the client
 * nonce, qop and HA2, joined by colons. The only shared state is the SecureRandom used for client
 * nonces, which is guarded by the class lock.
 */
package com.dortedex.lib.http.httpdigest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class HttpDigestHelper {

    @Deprecated
    public static final String HTTP_HEADER_WWW_AUTHENTICATE = "www-authenticate";
    public static final String HTTP_HEADER_AUTHORIZATION = "authorization";

    private static final String WWW_AUTHENTICATE_CHALLENGE_START = "digest";
    /**
     * The trailing space separates the scheme word from the first directive in the built header.
     */
    private static final String AUTHORIZE_HEADER_START = "Digest ";

    private static final String DIGEST_DIRECTIVE_REALM = "realm";
    private static final String DIGEST_DIRECTIVE_ALGORITHM = "algorithm";
    private static final String DIGEST_DIRECTIVE_NONCE = "nonce";
    private static final String DIGEST_DIRECTIVE_QOP = "qop";
    private static final String DIGEST_DIRECTIVE_CNONCE = "cnonce";
    private static final String DIGEST_DIRECTIVE_NC = "nc";
    private static final String DIGEST_DIRECTIVE_USERNAME = "username";
    private static final String DIGEST_DIRECTIVE_URI = "uri";
    private static final String DIGEST_DIRECTIVE_RESPONSE = "response";

    /**
     * Number of random bytes in a client nonce; hex encoding turns them into 16 characters.
     */
    private static final int CLIENT_NONCE_LENGTH = 8;

    private static final Random clientNonceRandom = new SecureRandom();

    /**
     * Only a 401 response counts; any other code returns false without looking at the headers.
     */
    public static boolean isResponseContainingChallenge(int responseCode, Collection<String> authenticateHeaderValues) {
        if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) return false;
        return findHttpDigestChallenge(authenticateHeaderValues) != null;
    }

    /**
     * Returns the first value whose first six characters equal "digest" ignoring case. It returns
     * null when no value matches or the collection is empty, so other schemes such as Basic are
     * passed over.
     */
    public static String findHttpDigestChallenge(Collection<String> authenticateHeaderValues) {
        for (String headerValue : authenticateHeaderValues) {
            if (isWwwAuthenticateHeaderHttpDigestChallenge(headerValue)) return headerValue;
        }
        return null;
    }

    /**
     * Directive names are lowercased during parsing, so "Realm" or "NONCE" are found too. Returns
     * null when realm or nonce is absent. A null or too-short challenge parses to an empty map and
     * so also gives null. The algorithm may stay null.
     */
    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(String challenge) {
        Map<String, String> directives = parseChallenge(challenge);

        String realm = directives.get(DIGEST_DIRECTIVE_REALM);
        String algorithm = directives.get(DIGEST_DIRECTIVE_ALGORITHM);
        String nonce = directives.get(DIGEST_DIRECTIVE_NONCE);

        if (realm == null || nonce == null) return null;

        return new HttpDigestAuthenticationSession(realm, algorithm, nonce);
    }

    /**
     * Draws a fresh 16-character hex client nonce on every call, so two headers built from the
     * same session differ in cnonce and response.
     */
    public static String createAuthorizationRequestHeader(String username, String password, String method, URL url, HttpDigestAuthenticationSession authSession) {
        String clientNonce = createRandomNonce();
        return createAuthorizationRequestHeader(username, password, method, url, clientNonce, authSession);
    }

    /**
     * qop is fixed to "auth", so the method and the URL's path plus query (url.getFile()) enter
     * HA2, but no request body does. The nonce count is read from the session and is not advanced
     * here; for example, a count of 1 is sent as nc=00000001.
     */
    public static String createAuthorizationRequestHeader(String username, String password, String method, URL url, String clientNonce, HttpDigestAuthenticationSession authSession) {
        String realm = authSession.getRealm();
        String nonce = authSession.getNonce();
        String nonceCount = formatNonceCount(authSession.getNonceCount());
        String path = url.getFile();
        String qop = "auth";

        String response = createResponse(username, password, realm, method, path, nonce, clientNonce, nonceCount, qop);

        StringBuilder authorizationRequestHeaderBuilder = new StringBuilder(AUTHORIZE_HEADER_START);
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_USERNAME + "=" + quote(username) + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_REALM + "=" + quote(realm) + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_NONCE + "=" + quote(nonce) + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_URI + "=" + quote(path) + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_CNONCE + "=" + quote(clientNonce) + ",");
        // nc and qop are written unquoted, while username, realm, nonce, uri, cnonce and response
        // are quoted.
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_NC + "=" + nonceCount + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_QOP + "=" + qop + ",");
        // The algorithm directive is echoed only when the challenge carried one; the hash is MD5
        // either way.
        if (authSession.getAlgorithm() != null)
            authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_ALGORITHM + "=" + authSession.getAlgorithm() + ",");
        authorizationRequestHeaderBuilder.append(DIGEST_DIRECTIVE_RESPONSE + "=" + quote(response));

        return authorizationRequestHeaderBuilder.toString();
    }

    /**
     * Drops the first six characters, which are the scheme word, and splits the rest on commas.
     * Each piece is cut at its first '=' only, so values containing '=' stay whole. Pieces without
     * '=' are skipped, and a repeated name keeps its last value. Example: digest realm="cam",
     * nonce="ab=" gives realm→cam and nonce→ab=.
     */
    private static Map<String, String> parseChallenge(String challenge) {
        if (challenge == null || challenge.length() < WWW_AUTHENTICATE_CHALLENGE_START.length())
            return Collections.emptyMap();

        Map<String, String> challengeDirectives = new HashMap<>();

        String nameValueList = challenge.substring(WWW_AUTHENTICATE_CHALLENGE_START.length());
        String[] pairs = nameValueList.split(",");

        for (String currentPair : pairs) {
            String[] keyAndValue = currentPair.split("=", 2);
            if (keyAndValue.length != 2) continue;

            String key = trimAndUnquote(keyAndValue[0]);
            String value = trimAndUnquote(keyAndValue[1]);

            challengeDirectives.put(key.toLowerCase(Locale.US), value);
        }

        return challengeDirectives;
    }

    private static boolean isWwwAuthenticateHeaderHttpDigestChallenge(String wwwAuthenticateHeaderValue) {
        if (wwwAuthenticateHeaderValue.length() < WWW_AUTHENTICATE_CHALLENGE_START.length())
            return false;
        String prefix = wwwAuthenticateHeaderValue.substring(0, WWW_AUTHENTICATE_CHALLENGE_START.length());
        return prefix.equalsIgnoreCase(WWW_AUTHENTICATE_CHALLENGE_START);
    }

    /**
     * One MessageDigest serves all three hashes; hash() resets it before each use, so earlier
     * input never mixes into the next digest.
     */
    private static String createResponse(String username, String password, String realm, String method, String path, String nonce, String clientNonce, String nonceCount, String qop) {
        MessageDigest md5 = createMd5MessageDigest();
        String hashA1 = createHashedA1(username, realm, password, md5);
        String hashA2 = createHashedA2(method, path, md5);

        // The order is nonce, nc, cnonce, qop, which forms the middle of
        // HA1:nonce:nc:cnonce:qop:HA2.
        String nonceAndClientNonce = joinWithColon(nonce, nonceCount, clientNonce, qop);

        return hash(joinWithColon(hashA1, nonceAndClientNonce, hashA2), md5);
    }

    private static String createHashedA1(String username, String realm, String password, MessageDigest md5) {
        return hash(joinWithColon(username, realm, password), md5);
    }

    private static String createHashedA2(String method, String path, MessageDigest md5) {
        return hash(joinWithColon(method, path), md5);
    }

    private static MessageDigest createMd5MessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the lowercase hex of the 16-byte MD5 digest, 32 characters long.
     */
    private static String hash(String text, MessageDigest md5) {
        md5.reset();
        md5.update(text.getBytes());
        byte[] rawHash = md5.digest();

        return encodeHexString(rawHash);
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking before the shift keeps
     * sign extension out, so byte 0xAB (-85) gives "a" then "b", and 0x05 gives "05".
     */
    private static String encodeHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder(data.length * 2);
        for (byte element : data) {
            stringBuilder.append(Integer.toHexString((element & 0xf0) >> 4));
            stringBuilder.append(Integer.toHexString(element & 0xf));
        }

        return stringBuilder.toString();
    }

    private static String joinWithColon(String... values) {
        StringBuilder joinedStringBuilder = new StringBuilder();

        for (String value : values) {
            if (joinedStringBuilder.length() != 0) joinedStringBuilder.append(":");
            joinedStringBuilder.append(value);
        }

        return joinedStringBuilder.toString();
    }

    /**
     * Zero-padded eight-digit lowercase hex: 1 becomes 00000001 and 255 becomes 000000ff.
     */
    private static String formatNonceCount(int nonceCount) {
        return String.format("%08x", nonceCount);
    }

    private static String quote(String nonQuoted) {
        return "\"" + nonQuoted + "\"";
    }

    /**
     * Removes one pair of surrounding double quotes, and only when both ends have one. Values
     * shorter than two characters, such as a lone quote, come back only trimmed.
     */
    private static String trimAndUnquote(String value) {
        String trimmedValue = value.trim();
        if (trimmedValue.length() < 2) return trimmedValue;

        return (trimmedValue.charAt(0) == '\"' && trimmedValue.charAt(trimmedValue.length() - 1) == '\"') ? trimmedValue.substring(1, trimmedValue.length() - 1) : trimmedValue;
    }

    /**
     * Synchronized on the class, so concurrent callers take turns on the shared random source.
     */
    private static synchronized String createRandomNonce() {
        byte[] nonceBytes = new byte[CLIENT_NONCE_LENGTH];
        clientNonceRandom.nextBytes(nonceBytes);

        return encodeHexString(nonceBytes);
    }
}
