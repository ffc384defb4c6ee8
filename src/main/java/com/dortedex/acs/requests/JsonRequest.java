/*
 * Describes one HTTP call for JsonClient: method, optional JSON body, endpoint URL and extra
 * headers. Instances come only from the static factories, which fix the method and whether a body
 * is present. JsonClient reads the package-private getters to configure its connection.
 */
package com.dortedex.acs.requests;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest {
    /**
     * The body may be null, in which case JsonClient writes nothing and leaves output disabled.
     */
    public static JsonRequest createPostRequest(JSONObject body, URL url, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.POST, body, url, headerProperties);
    }

    /**
     * GET requests never carry a body, so JsonClient leaves output disabled for them.
     */
    public static JsonRequest createGetRequest(URL url, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.GET, null, url, headerProperties);
    }

    public static JsonRequest createPostRequest(URL url, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.POST, null, url, headerProperties);
    }

    /**
     * Uses an empty map rather than null, because JsonClient iterates the header map without a
     * null check.
     */
    public static JsonRequest createGetRequest(URL url) {
        return createGetRequest(url, Collections.<String, String>emptyMap());
    }

    public static JsonRequest createPutRequest(JSONObject body, URL url, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.PUT, body, url, headerProperties);
    }

    private final HttpMethod method;
    private final JSONObject body;
    private final URL endPoint;
    /**
     * Holds the map passed to the factory; changes the caller makes to that map later show up in
     * this request.
     */
    private final Map<String, String> headerProperties;

    private JsonRequest(HttpMethod method, JSONObject body, URL endPoint, Map<String, String> headerProperties) {
        this.method = method;
        this.body = body;
        this.endPoint = endPoint;
        this.headerProperties = headerProperties;
    }

    JSONObject getBody() {
        return body;
    }

    public URL getEndPoint() {
        return endPoint;
    }

    HttpMethod getMethod() {
        return method;
    }

    Map<String, String> getHeaderProperties() {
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

    /**
     * toString returns the exact verb that JsonClient passes to setRequestMethod.
     */
    enum HttpMethod {
        GET("GET"), POST("POST"), PUT("PUT");

        private final String method;

        HttpMethod(String method) {
            this.method = method;
        }

        @Override
        public String toString() {
            return method;
        }
    }
}
