/*
 * Builds an OAuth 1.0 HMAC-SHA1 Authorization header for one request. createSignedRequestHeader
 * makes a fresh nonce and a timestamp in seconds. It joins the protocol parameters into a sorted
 * name=value string through OAuthUrlHelper, has SignatureHelper sign that string together with the
 * method and endpoint, and then writes the same parameters plus the encoded signature as the
 * header value. Both helpers share one OAuthUrlHelper instance.
 */
package com.dortedex.oauth.header.complementation;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AuhorizationHeaderHelper {
    private OAuthUrlHelper urlHelper = new OAuthUrlHelper();
    private SignatureHelper signatureHelper = new SignatureHelper(urlHelper);

    public Map<String,String> createSignedRequestHeader(String httpMethod, String endpoint, ConsumerCredentials consumerCredentials, TokenCredentials tokenCredentials){
        String nonce = NonceGenerator.generateNonce();
        // Milliseconds are divided down to whole seconds, e.g. 1700000000123 ms gives
        // "1700000000".
        String timeStamp = Long.toString(new Date().getTime()/1000);
        String requestParameters = buildRequestParameters(nonce, timeStamp, tokenCredentials.getToken(), consumerCredentials.getKey());

        String signature = signatureHelper.generateSignature(httpMethod, endpoint, requestParameters , consumerCredentials.getSecret(), tokenCredentials.getSecret());
        TreeMap<String,String> headerMap = new TreeMap<>();
        // The returned map holds exactly one entry, keyed "Authorization".
        headerMap.put("Authorization", buildAuthorizationHeaderParameters(nonce, timeStamp, signature, tokenCredentials.getToken(), consumerCredentials.getKey()) );
        return headerMap;
    }

    private String buildRequestParameters(String nonce, String timeStamp, String oAuthToken, String consumerKey){
        TreeMap<String,String> requestParamsList = buildCommonParameters(nonce, timeStamp, consumerKey);
        requestParamsList.put("oauth_token", oAuthToken);
        return urlHelper.normalizeRequestParameters(requestParamsList);
    }

    private TreeMap<String,String> buildCommonParameters(String nonce, String timeStamp, String consumerKey){
        TreeMap<String,String> requestParamsList = new TreeMap<>();
        requestParamsList.put("oauth_version", "1.0");
        requestParamsList.put("oauth_nonce", nonce);
        requestParamsList.put("oauth_timestamp", timeStamp);
        requestParamsList.put("oauth_signature_method", "HMAC-SHA1");
        requestParamsList.put("oauth_consumer_key", consumerKey);
        return requestParamsList;
    }

    private String buildAuthorizationHeaderParameters(String nonce, String timeStamp, String signature, String oAuthToken, String consumerKey){
        TreeMap<String,String> requestParamsList = buildCommonParameters(nonce, timeStamp, consumerKey);
        // The signature is percent-encoded only here in the header; the signed parameter string
        // never contains it.
        requestParamsList.put("oauth_signature", urlHelper.urlEncode(signature));
        requestParamsList.put("oauth_token", oAuthToken);
        StringBuilder composedOAuthParameters = new StringBuilder();

        // The TreeMap yields keys in alphabetical order, from oauth_consumer_key to oauth_version,
        // each written as key="value". Keys are unique, so only the first entry matches firstEntry
        // and goes without a leading ", ".
        for(Map.Entry<String,String> parameter : requestParamsList.entrySet() ) {
            if(!parameter.equals(requestParamsList.firstEntry())){
                composedOAuthParameters.append(", ");
            }
            composedOAuthParameters.append(parameter.getKey() + "=" + "\"" + parameter.getValue() + "\"");
        }

        return "OAuth " + composedOAuthParameters.toString();
    }

}
