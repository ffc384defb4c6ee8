/*
 * Produces an OAuth HMAC-SHA1 signature. generateSignature builds the base string from the method,
 * URL and joined parameters, and computeHash then runs HMAC-SHA1 over it with the two secrets and
 * returns Base64 text. The URL, parameters and secrets are encoded through the OAuthUrlHelper
 * passed to the constructor.
 */
package com.dortedex.oauth.header.complementation;

import android.util.Base64;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureHelper {
    private OAuthUrlHelper urlHandler;

    public SignatureHelper(OAuthUrlHelper urlHandler){
        this.urlHandler = urlHandler;
    }

    public String generateSignature(String httpMethod, String urlString, String normalizedRequestParameters, String consumerSecret, String tokenSecret) {
        String signatureCompleteContent = generateSignatureBase(httpMethod, urlString, normalizedRequestParameters);
        return computeHash(consumerSecret, tokenSecret, signatureCompleteContent);
    }

    /**
     * Base string is METHOD&url&params with the URL and the already joined parameters each
     * encoded, e.g. "a=b&c=d" becomes "a%3Db%26c%3Dd".
     */
    public String generateSignatureBase(final String httpMethod, final String urlString, final String normalizedParameterString){
        // The method is only upper-cased, not percent-encoded, so "get" becomes "GET".
        String encodedHTTPMethod = httpMethod.toUpperCase(Locale.getDefault());
        String encodedURLString ="&"+ urlHandler.urlEncode(urlString);
        String encodedParameterString ="&"+ urlHandler.urlEncode(normalizedParameterString);
        return encodedHTTPMethod + encodedURLString + encodedParameterString;
    }

    private String computeHash(String key, String tokenSecret, String data) {
        String result="";

        final String HMAC_SHA_1 = "HmacSHA1";
        // The signing key is consumer secret and token secret, each percent-encoded, joined by "&".
        key = urlHandler.urlEncode(key) + "&" + urlHandler.urlEncode(tokenSecret);

        try {
            Mac mac = Mac.getInstance(HMAC_SHA_1);
            // Both the key and the base string are turned into bytes as US-ASCII.
            byte[] keyBytes = key.getBytes("US-ASCII");

            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, mac.getAlgorithm());
            mac.init(signingKey);
            byte[] hash = mac.doFinal(data.getBytes("US-ASCII"));
            // With Base64.DEFAULT the output carries line terminators, and the replace below
            // strips them so the signature fits on one header line.
            result = Base64.encodeToString(hash, Base64.DEFAULT);
        } catch (Exception e) {
            // On any failure the message is printed and the method returns an empty string.
            System.out.println("AxisOAuthCould not compute hash: " + e.getMessage());
        }

        result = result.replace("\n","");
        return result;
    }

}
