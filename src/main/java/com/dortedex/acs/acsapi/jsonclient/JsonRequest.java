/*
 * Immutable value holding the HTTP method, optional JSON body, endpoint URL and extra headers that
 * JsonClient sends. It is built only through the POST and GET factories.
 */
package com.dortedex.acs.acsapi.jsonclient;

import com.dortedex.acs.common.HttpMethod;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contains data to be sent to a server.
 */
public class JsonRequest {
    private final HttpMethod method;
    private final JSONObject body;
    private final URL endPoint;
    private final Map<String, String> headerProperties;

    public static JsonRequest createPostRequest(JSONObject body, URL endPoint, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.POST, body, endPoint, headerProperties);
    }

    /**
     * GET requests always have a null body, so JsonClient neither enables output nor writes data
     * for them.
     */
    public static JsonRequest createGetRequest(URL endPoint, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.GET, null, endPoint, headerProperties);
    }

    /**
     * Accessors other than getEndPoint are package-private, because only the jsonclient package
     * reads them.
     */
    JSONObject getBody() {
        return body;
    }

    public URL getEndPoint() {
        return endPoint;
    }

    HttpMethod getMethod() {
        return method;
    }

    /**
     * The map is stored as given, not copied, so later changes made by the caller show up in the
     * headers JsonClient sets.
     */
    Map<String, String> getHeaderProperties() {
        return headerProperties;
    }

    private JsonRequest(HttpMethod method, JSONObject body, URL endPoint, Map<String, String> headerProperties) {
        this.method = method;
        this.body = body;
        this.endPoint = endPoint;
        this.headerProperties = headerProperties;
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
}
