/*
 * Immutable description of one HTTP call for JsonClient: method, optional JSON body, target URL
 * and extra headers. Instances come only from the static factories, which fix the method. GET
 * requests get a null body, and JsonClient uses that null to decide whether to write output. The
 * header map is stored and returned as given, without a copy.
 */
package com.dortedex.lib.remoteaccess.accws;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest {

    final private HttpMethod method;
    final private JSONObject body;
    final private URL endPoint;
    final private Map<String, String> headerProperties;

    public static JsonRequest createPostRequest(JSONObject body, URL endPoint, Map<String, String> headerProperties){
        return new JsonRequest(HttpMethod.POST, body, endPoint, headerProperties);
    }

    public static JsonRequest createGetRequest(URL endPoint, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.GET, null, endPoint, headerProperties);
    }

    public static JsonRequest createGetRequest(URL endPoint) {
        // Uses an immutable empty map so JsonClient can iterate the headers without a null check.
        return createGetRequest(endPoint, Collections.<String, String>emptyMap());
    }

    public static JsonRequest createPutRequest(JSONObject body, URL endPoint, Map<String, String> headerProperties){
        return new JsonRequest(HttpMethod.PUT, body, endPoint, headerProperties);
    }

    public JSONObject getBody() {
        return body;
    }

    public URL getEndPoint() {
        return endPoint;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaderProperties() {
        return headerProperties;
    }

    @Override
    public String toString() {
        return "JsonRequest{" +
                "body=" + body +
                ", endPoint=" + endPoint +
                ", method=" + method +
                ", headerProperties=" + headerProperties +
                '}';
    }

    private JsonRequest(HttpMethod method, JSONObject body, URL endPoint, Map<String, String> headerProperties) {
        this.method = method;
        this.body = body;
        this.endPoint = endPoint;
        this.headerProperties = headerProperties;
    }

    enum HttpMethod {
        /**
         * Each constant carries the exact verb string that toString returns and JsonClient passes
         * to HttpURLConnection.setRequestMethod.
         */
        GET("GET"), POST("POST"), PUT("PUT");

        final private String method;

        HttpMethod(String method) {
            this.method = method;
        }

        @Override
        public String toString() {
            return method;
        }
    }
}
