/*
 * Turns AccWs JSON replies into the values AccWsClient returns. Every field lookup except
 * GetBlob's 'Blob' goes through getJsonValueIgnoreCase. That method tries the exact key, then any
 * key equal ignoring case, and reports a missing key as AccWsServerResponseException. The typed
 * helpers then convert the value with toString or a Number cast. Replies that carry a Status must
 * have Status 1.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccWsResponseParser {

    private AccWsResponseParser() {
    }

    /**
     * A numeric salt is returned in its text form, because the string helper uses toString.
     */
    static String parseAccWsGetSaltResponse(JSONObject response) throws AccWsServerResponseException {
        final String saltKey = "salt";
        return getJsonStringIgnoreCase(response, saltKey);
    }

    static AccWsSiteResources parseAccWsGetSiteResourcesResponse(JSONObject response)
                                                                 throws AccWsServerResponseException {
        // Both keys are required; the first missing one ends the parse.
        String accwsUrl = getJsonStringIgnoreCase(response, "Accws");
        String oauthRelayUrl = getJsonStringIgnoreCase(response, "Oauth");
        return new AccWsSiteResources(accwsUrl, oauthRelayUrl);
    }

    static byte[] parseAccWsCreateCertificateResponse(JSONObject response)
                                                      throws AccWsServerResponseException {
        final String accwsCertificateKey = "Certificate";
        String certificateValue = getJsonStringIgnoreCase(response, accwsCertificateKey);
        // Base64.DEFAULT tolerates line breaks in the value. Malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, which is not turned into AccWsServerResponseException.
        return Base64.decode(certificateValue, Base64.DEFAULT);
    }

    static UnilUser parseAccWsU3aAddUserResponse(JSONObject response) throws AccWsServerResponseException {
        final String statusKey = "Status";
        final String usernameKey = "Username";
        final String unilIdKey = "UnilId";
        // All three fields are read before the status check. A failed reply that lacks Username or
        // UnilId therefore reports the missing key, not its status.
        Integer status = getJsonIntIgnoreCase(response, statusKey);
        String username = getJsonStringIgnoreCase(response, usernameKey);
        String unilIdString = getJsonStringIgnoreCase(response, unilIdKey);
        // Success means the status equals 1 after conversion to int. A null status is also
        // reported as a failure.
        if (status == null || status != 1) {
            throw new AccWsServerResponseException("Failed to add Acc WS unil user, response status: " + status);
        }

        int unilId;
        try {
            // UnilId is read with toString, so it may arrive as a string or a number: 42 and "42"
            // both give 42. A value of 42.0 gives "42.0", which fails to parse.
            unilId = Integer.parseInt(unilIdString);
        } catch (NumberFormatException e) {
            throw new AccWsServerResponseException("Failed to parse Acc WS unil user id: " + unilIdString);
        }

        return new UnilUser(unilId, username);
    }

    static OAuthCredentials parseAccWsOauthLoginResponse(JSONObject response) throws AccWsServerResponseException {
        final String tokenKey = "Token";
        final String secretKey = "Secret";
        return new OAuthCredentials(getJsonStringIgnoreCase(response, tokenKey),
                                    getJsonStringIgnoreCase(response, secretKey));
    }

    static Long parseAccWsSaveBlobResponse(JSONObject response) throws AccWsServerResponseException {
        // Date is read first, so a reply without it throws a missing-key error even if Status is
        // 1. A non-numeric Date throws ClassCastException.
        Long date = getJsonLongIgnoreCase(response, "Date");
        Integer status = getJsonIntIgnoreCase(response, "Status");
        if (status == null || status != 1) {
            throw new AccWsServerResponseException("Failed to save blob, response status: " + status);
        }
        return date;
    }

    public static Blob parseAccWsGetBlobResponse(JSONObject response) throws AccWsServerResponseException {
        if (response == null) {
            throw new AccWsServerResponseException("Empty response for GetBlob request");
        }
        // "Date" is matched ignoring case. Both an explicit JSON null and an absent "Date" give
        // null instead of an exception.
        Object dateValue;
        try {
            dateValue = getJsonValueIgnoreCase(response, "Date");
        } catch (AccWsServerResponseException e) {
            dateValue = null;
        }
        // getJsonLongIgnoreCase repeats the lookup. It runs only after the NULL check, because
        // JSONObject.NULL is not a Number and would fail the cast.
        Long date = (dateValue == null || JSONObject.NULL.equals(dateValue)) ?
                null :
                getJsonLongIgnoreCase(response, "Date");
        String blobData;
        try {
            // Unlike the other fields, 'Blob' is looked up with exact case through getString.
            // getString also yields the text "null" for a JSON null value.
            blobData = response.getString("Blob");
        } catch (JSONException e) {
            throw new AccWsServerResponseException("Failed to parse blob data in GetBlob request");
        }
        // A JSON null and the literal string "null" are treated alike. The Blob keeps the date,
        // has no data and gets an empty map.
        if ("null".equals(blobData)) {
            AxisLog.w("Blob data in GetBlob response is null");
            return new Blob(date,
                            null,
                            Collections.<String, String>emptyMap());
        }
        try {
            // Any other text goes to Blob.fromJsonCertificates. A JSONException from it becomes
            // AccWsServerResponseException with the cause kept.
            return Blob.fromJsonCertificates(date, blobData);
        } catch (JSONException e) {
            throw new AccWsServerResponseException(e);
        }
    }

    private static Integer getJsonIntIgnoreCase(JSONObject response, String key)
                                                throws AccWsServerResponseException {
        // A value that is not a Number, including JSONObject.NULL, throws ClassCastException from
        // the cast below rather than a checked exception.
        Number num = getJsonNumberIgnoreCase(response, key);
        return num == null ? null : num.intValue();
    }

    private static Long getJsonLongIgnoreCase(JSONObject response, String key)
                                                throws AccWsServerResponseException {
        Number num = getJsonNumberIgnoreCase(response, key);
        return num == null ? null : num.longValue();
    }

    private static Number getJsonNumberIgnoreCase(final JSONObject response, String key)
                                                  throws AccWsServerResponseException {
        return (Number) getJsonValueIgnoreCase(response, key);
    }

    private static String getJsonStringIgnoreCase(final JSONObject response, String key)
                                                  throws AccWsServerResponseException {
        // Any value type is accepted. Numbers and booleans become their text, JSON null becomes
        // "null", and nested objects become their JSON text.
        Object value = getJsonValueIgnoreCase(response, key);
        return value.toString();
    }

    /**
     * The exact key is tried first, so a precise match wins. Otherwise keys are scanned in
     * iteration order and the first case-insensitive match is used. If 'date' and 'DATE' are both
     * present and 'Date' is asked for, the one returned depends on that order. A missing key
     * throws the checked AccWsServerResponseException. A JSONException from get can only occur
     * after the key was found, and it becomes an unchecked RuntimeException.
     */
    private static Object getJsonValueIgnoreCase(final JSONObject response, String key)
                                                 throws AccWsServerResponseException {
        if (response.has(key)) {
            try {
                return response.get(key);
            } catch (JSONException e) {
                throw new RuntimeException("Failed to find key: " + key + " in object: " + response.toString());
            }
        }

        @SuppressWarnings("unchecked")
        Iterator<String> keysIterator = response.keys();
        while (keysIterator.hasNext()) {
            String next = keysIterator.next();
            if (next.equalsIgnoreCase(key)) {
                try {
                    return response.get(next);
                } catch (JSONException e) {
                    throw new RuntimeException("Failed to find key: " + key + " in object: " + response.toString());
                }
            }
        }
        throw new AccWsServerResponseException("Failed to find key: " + key + " in object: " + response.toString());
    }
}
