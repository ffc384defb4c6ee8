/*
 * Sends one JSON request over HttpURLConnection and returns the response body as a JSONObject.
 * sendRequest logs the call and lets setupConnection apply timeouts, method and headers. It then
 * connects and writes the body through sendData when there is one. Finally it either maps a
 * non-2xx status to an exception in throwExceptionFromErrorCode or parses the body in
 * retrieveData. Any IOException along the way becomes AccWsNoContactException, and once opened the
 * connection is disconnected whether the call succeeds or fails.
 */
package com.dortedex.lib.remoteaccess.accws;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonClient {

    /**
     * Both defaults are 30000 ms, that is 30 seconds, and are used by the no-argument constructor.
     */
    private static final int DEFAULT_URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int DEFAULT_URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    public JsonClient() {
        this(
                DEFAULT_URL_CONNECTION_CONNECT_TIMEOUT_MILLIS,
                DEFAULT_URL_CONNECTION_READ_TIMEOUT_MILLIS
        );
    }

    /**
     * @param connectTimeoutMillis Timeout in milliseconds that is used when connecting with the HTTP server.
     * @param readTimeoutMillis Timeout in milliseconds that is used to read data from the HTTP server.
     * */
    public JsonClient(int connectTimeoutMillis, int readTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    /**
     * Returns the parsed body for status 200 through 299. A 400 gives AccWsBadRequestException and
     * a 401 gives AccWsUnauthorizedException. Other statuses and I/O failures give
     * AccWsNoContactException, and a body that is not a JSON object gives
     * AccWsServerResponseException.
     */
    public JSONObject sendRequest(JsonRequest request) throws AccWsUnauthorizedException,
            AccWsBadRequestException, AccWsServerResponseException, AccWsNoContactException {

        HttpURLConnection con = null;
        // The request is logged before any connection is opened, so it appears even when opening
        // fails.
        logRequest(request, request.getMethod());
        try {
            // The inner try turns every IOException into AccWsNoContactException, including a
            // ProtocolException from setRequestMethod and those declared by
            // throwExceptionFromErrorCode and retrieveData; the outer finally still disconnects
            // afterwards.
            try {
                con = (HttpURLConnection) request.getEndPoint().openConnection();
                // Setup has to run before connect, because doOutput and the request method cannot
                // be changed once the connection is connected.
                setupConnection(con, request);
                con.connect();

                if (request.getBody() != null) {
                    sendData(con, request.getBody());
                }

                AxisLog.d("Response: HTTP code:" + con.getResponseCode() +
                        ", message: " + con.getResponseMessage()
                );

                // The error stream is read only for the log; the exception thrown next carries
                // just the status line.
                if (!isHttpResponse2xxOk(con)) {
                    InputStream errorStream = con.getErrorStream();
                    if (errorStream != null) {
                        AxisLog.d("Error response: " + inputStreamToString(errorStream));
                    }
                    throwExceptionFromErrorCode(con);
                }

                // Body which will be read should be an json object
                return retrieveData(con);

            } catch (IOException e) {
                AxisLog.w("Request failed with an IOException: " + e);
                throw new AccWsNoContactException(e);
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private void setupConnection(HttpURLConnection con, JsonRequest request) throws ProtocolException {
        con.setReadTimeout(readTimeoutMillis);
        con.setConnectTimeout(connectTimeoutMillis);
        con.setDoInput(true);

        // Output is enabled only when there is a body, so GET requests, whose body is null, write
        // nothing.
        if (request.getBody() != null) {
            con.setDoOutput(true);
        }

        con.setUseCaches(false);
        // Content-Type is set before the caller's headers, so a Content-Type entry in the
        // request's header map replaces it.
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestMethod(request.getMethod().toString());

        setHeaderPropertiesFromRequest(request, con);
    }

    private void setHeaderPropertiesFromRequest(JsonRequest request, HttpURLConnection con) {
        for (Map.Entry<String, String> headerProperty :  request.getHeaderProperties().entrySet()) {
            con.setRequestProperty(headerProperty.getKey(), headerProperty.getValue());
        }
    }

    private void throwExceptionFromErrorCode(HttpURLConnection con) throws IOException,
            AccWsUnauthorizedException, AccWsBadRequestException, AccWsNoContactException {

        int responseCode = con.getResponseCode();
        final String errorMsg = "JSON request to " + con.getURL() + " failed with response " +
                responseCode + ": \"" + con.getResponseMessage() + "\"";

        AxisLog.w(errorMsg);

        // Only 400 and 401 get their own exception types; any other non-2xx code, for example 404
        // or 500, falls through to AccWsNoContactException.
        if (responseCode == 400) { // AccWS bad request  error code
            throw new AccWsBadRequestException(errorMsg);
        } else if (responseCode == 401) { // unauthorized
            throw new AccWsUnauthorizedException(errorMsg);
        }

        throw new AccWsNoContactException(errorMsg);
    }

    private void sendData(HttpURLConnection con, JSONObject jsonToSend) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(con.getOutputStream());
            // The JSON text is encoded as UTF-8, the same charset inputStreamToString uses to
            // decode responses.
            byte[] jsonBytes = jsonToSend.toString().getBytes("UTF-8");
            out.write(jsonBytes);
            out.flush();
        } finally {
            if(out != null) {
                out.close();
            }
        }
    }

    private JSONObject retrieveData(HttpURLConnection con) throws IOException,
            AccWsServerResponseException {

        // A body that is not a JSON object, such as an empty 204 response, makes the JSONObject
        // constructor throw and is reported as AccWsServerResponseException.
        String jsonString = inputStreamToString(con.getInputStream());

        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new AccWsServerResponseException(e);
        }
    }

    private String inputStreamToString(InputStream is) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(is);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String line;
            StringBuilder sb = new StringBuilder();
            // readLine strips line terminators and none are added back, so a body of the two lines
            // "{" and "}" becomes "{}". JSON parsing is unaffected because whitespace between
            // tokens is ignored.
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } finally {
            // Closing the buffered wrapper also closes the stream passed in, whether that is the
            // input stream or the error stream.
            if (in != null) {
                in.close();
            }
        }
    }

    private boolean isHttpResponse2xxOk(HttpURLConnection con) throws IOException {
        return con.getResponseCode() >= 200 && con.getResponseCode() < 300;
    }

    private void logRequest(final JsonRequest request, JsonRequest.HttpMethod method) {
        String endPoint = request.getEndPoint().toString();

        switch (method) {
            case POST:
                AxisLog.d("POSTing to " + endPoint);
                break;
            case PUT:
                AxisLog.d("PUTing to " + endPoint);
                break;
            case GET:
                AxisLog.d("GETing from " + endPoint);
                break;
        }
    }
}
