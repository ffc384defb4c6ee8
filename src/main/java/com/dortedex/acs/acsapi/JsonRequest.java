/*
 * Holds what JsonClient needs for one call: the HTTP method, an optional JSON body, the endpoint
 * URL and extra headers. Instances come only from the static factories. GET requests and the
 * body-less POST factory leave the body null, which JsonClient takes to mean nothing is written.
 * The header map is kept as passed in.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.common.HttpMethod;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest {

    /**
     * Null means no request body, and JsonClient then leaves doOutput off.
     */
    private final JSONObject body;
    private final URL endPoint;
    private final HttpMethod method;
    /**
     * JsonClient applies these after its default headers, so an entry here replaces a default such
     * as Content-Type.
     */
    private final Map<String, String> headerProperties;

    public static JsonRequest createPostRequest(JSONObject body,
                                                URL endPoint,
                                                Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.POST, body, endPoint, headerProperties);
    }

    public static JsonRequest createGetRequest(URL endPoint, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.GET, null, endPoint, headerProperties);
    }

    public static JsonRequest createPostRequest(URL endPoint, Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.POST, null, endPoint, headerProperties);
    }

    public static JsonRequest createGetRequest(URL endPoint) {
        // Collections.emptyMap() means the request adds no headers of its own.
        return createGetRequest(endPoint, Collections.emptyMap());
    }

    public static JsonRequest createPutRequest(JSONObject body,
                                               URL endPoint,
                                               Map<String, String> headerProperties) {
        return new JsonRequest(HttpMethod.PUT, body, endPoint, headerProperties);
    }

    /**
     * Package-private, so only classes in this package, such as JsonClient, read the body, method
     * and headers.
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

    private JsonRequest(HttpMethod method,
                        JSONObject body,
                        URL endPoint,
                        Map<String, String> headerProperties) {
        this.method = method;
        this.body = body;
        this.endPoint = endPoint;
        this.headerProperties = headerProperties;
    }
}
