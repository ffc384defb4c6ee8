/*
 * Builds JsonRequest objects for the AccWs endpoints. Each builder appends the API version and an
 * endpoint path to the caller's base URL through createUrl. All builders except the salt and
 * site-resources ones add an Authorization header, which the OauthHeaderHelper makes from the
 * final URL string and the HTTP method name. AccWsClient sends each result and passes the reply to
 * AccWsResponseParser.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.net.Uri;
import android.util.Base64;

import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AccWsRequestBuilder {

    /**
     * Every builder inserts this as the first path segment after the base URL.
     */
    private static final String API_VERSION = "1.0";

    /**
     * Private, so the class is used only through its static builders.
     */
    private AccWsRequestBuilder() {
    }

    /**
     * No Authorization header is added, so this request goes out unsigned.
     */
    static JsonRequest buildGetSaltRequest(String accwsUrl) throws MalformedURLException {
        return JsonRequest.createGetRequest(createUrl(accwsUrl, API_VERSION, "Session/GetSalt"));
    }

    static JsonRequest buildGetSiteResourcesRequest(String accwsUrl) throws MalformedURLException {
        return JsonRequest.createGetRequest(createUrl(accwsUrl, API_VERSION, "Session/GetSiteResources"));
    }

    static JsonRequest buildU3aAddUserRequest(OauthHeaderHelper oauthHeaderHelper,
                                              String accwsUrl,
                                              String clientSignature,
                                              String clientPublicKey,
                                              String salt,
                                              String password,
                                              String serialNumber,
                                              byte[] deviceSignature) throws MalformedURLException, AccWsException {
        URL url = createUrl(accwsUrl, API_VERSION, "unil/u3a");
        Map<String, String> headers = new HashMap<String, String>();
        // The header is computed from this exact URL and the method name PUT. The URL must
        // therefore be final here, and the request below must use the same method.
        String authorization = oauthHeaderHelper.generateAuthorization(url.toString(),
                                                                       JsonRequest.HttpMethod.PUT.toString());
        headers.put("Authorization", authorization);
        headers.put("Client-Signature", clientSignature);
        // NO_WRAP keeps the encoded signature on one line with no trailing newline inside the JSON
        // string.
        String base64Signature = Base64.encodeToString(deviceSignature, Base64.NO_WRAP);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SerialNumber", serialNumber);
            jsonObject.put("Salt", salt);
            jsonObject.put("Password", password);
            jsonObject.put("ClientPublicKey", clientPublicKey);
            jsonObject.put("DeviceSignature", base64Signature);
        } catch (JSONException e) {
            throw new AccWsException("Failed to build U3A UNIL add user request: " + e);
        }
        return JsonRequest.createPutRequest(jsonObject, url, headers);
    }

    static JsonRequest buildOauthLoginRequest(OauthHeaderHelper oauthHeaderHelper,
                                              String accwsUrl,
                                              final String username,
                                              final String password) throws MalformedURLException, AccWsException {
        Map<String, String> headers = new HashMap<String, String>();
        URL url = createUrl(accwsUrl, API_VERSION, "Session/OAuth/Login");
        // Signed with POST, matching createPostRequest below. A different method here would
        // produce a header for a request that is never sent.
        String authorization = oauthHeaderHelper.generateAuthorization(url.toString(),
                                                                       JsonRequest.HttpMethod.POST.toString());
        headers.put("Authorization", authorization);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("Password", password);
        } catch (JSONException e) {
            throw new AccWsException("Failed to build OAuth login request: " + e);
        }

        return JsonRequest.createPostRequest(jsonObject, url, headers);
    }

    static JsonRequest buildCreateCertificateRequest(OauthHeaderHelper oauthHeaderHelper,
                                                     String accwsUrl) throws MalformedURLException {
        Map<String, String> headers = new HashMap<String, String>();
        // GET with an Authorization header and no body. The reply is expected to hold a Base64
        // 'Certificate' field.
        URL url = createUrl(accwsUrl, API_VERSION, "Client/CreateCertificate");
        String authorization = oauthHeaderHelper.generateAuthorization(url.toString(),
                                                                       JsonRequest.HttpMethod.GET.toString());
        headers.put("Authorization", authorization);
        return JsonRequest.createGetRequest(url, headers);
    }

    static JsonRequest buildSaveBlobRequest(OauthHeaderHelper oauthHeaderHelper,
                                            String accwsUrl,
                                            Long date,
                                            String blobData) throws MalformedURLException {
        Map<String, String> headers = new HashMap<String, String>();
        URL url = createUrl(accwsUrl, API_VERSION, "Client/SaveBlob");
        String authorization = oauthHeaderHelper.generateAuthorization(url.toString(),
                                                                       JsonRequest.HttpMethod.POST.toString());
        headers.put("Authorization", authorization);
        JSONObject jsonObject = new JSONObject();
        try {
            // A null date is sent as the number 0, not as JSON null or a missing key.
            jsonObject.put("Date", date == null ? 0L : date);
            jsonObject.put("Blob", blobData);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Programming error, failed to build Save blob request, error: " + e, e);
        }
        return JsonRequest.createPostRequest(jsonObject, url, headers);
    }

    static JsonRequest buildGetBlobRequest(OauthHeaderHelper oauthHeaderHelper, String accwsUrl) throws
                                                                                                 MalformedURLException {
        Map<String, String> headers = new HashMap<String, String>();
        URL url = createUrl(accwsUrl, API_VERSION, "Client/GetBlob");
        String authorization = oauthHeaderHelper.generateAuthorization(url.toString(),
                                                                       JsonRequest.HttpMethod.GET.toString());
        headers.put("Authorization", authorization);
        return JsonRequest.createGetRequest(url, headers);
    }

    /**
     * appendEncodedPath adds the segments without escaping, so the slash in an endpoint such as
     * 'Session/GetSalt' is kept. Example: base '<base>/api' with '1.0' and 'Session/GetSalt' gives
     * '<base>/api/1.0/Session/GetSalt'. A result that java.net.URL cannot parse throws
     * MalformedURLException.
     */
    private static URL createUrl(String accwsUrl, String version, String endpoint) throws MalformedURLException {
        return new URL(Uri.parse(accwsUrl)
                       .buildUpon()
                       .appendEncodedPath(version)
                       .appendEncodedPath(endpoint)
                       .build()
                       .toString());
    }
}
