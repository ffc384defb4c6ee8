/*
 * Sends JSON requests over HttpURLConnection and turns the outcome into a parsed JSON object, a
 * saved file, or one of the Acs exceptions. Both send methods take the same path: open the
 * connection from the request URL, install a TLS trust manager for https, set timeouts and
 * headers, connect, write the optional body, check for a 2xx code, then read the reply. Handshake
 * failures are split into wrong-port and certificate errors, using the certificate the trust
 * manager reported. Other I/O failures become no-contact errors. A download can be stopped from
 * another thread through cancelOngoingConnection, which shares the stop flag and the connection
 * field with the download loop.
 */
package com.dortedex.acs.acsapi.jsonclient;

import android.app.Activity;
import android.text.TextUtils;

import com.dortedex.acs.Constants;
import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCancelException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsServerResponseException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.certificate.AcsTrustManager;
import com.dortedex.acs.certificate.CertificateListener;
import com.dortedex.acs.certificate.SystemCertificate;
import com.dortedex.acs.common.HttpMethod;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.acs.helpers.AcsMediaHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all JSON data formatting and sending/receiving and nothing else.
 */
public class JsonClient {
    /**
     * Key under which retrieveData wraps a reply whose top level is a JSON array.
     */
    private static final String JSON_ARRAY_NAME = "array";

    private static final int URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000;
    /**
     * Given to each AcsTrustManager and compared with the server's fingerprint in
     * isWrongPortError.
     */
    private final String storedFingerprint;

    /**
     * Volatile so that a value set by cancelOngoingConnection on another thread is seen by the
     * copy loop in saveToFile and by the download catch block.
     */
    private volatile boolean stop = false;
    /**
     * Only sendRequestForDownload stores its connection here; sendRequest uses a local variable,
     * so cancelOngoingConnection cannot interrupt it.
     */
    private HttpURLConnection connection;
    /**
     * Filled by the trust manager callbacks during a handshake and cleared at the start of each
     * request, so a stale certificate never affects isWrongPortError.
     */
    private SystemCertificate systemCertificateFromServer;

    public JsonClient(String storedFingerprint) {
        this.storedFingerprint = storedFingerprint;
    }

    /**
     * Returns the parsed reply, or null when the body is empty. Status codes 400, 401/403 and any
     * other non-2xx code become the matching Acs exceptions, which pass through the catch blocks
     * unchanged.
     */
    public JSONObject sendRequest(JsonRequest request, String proxyId)
            throws AcsUnauthorizedException, AcsBadRequestException, AcsNoContactException,
            AcsServerResponseException, AcsCertificateException, AcsWrongPortException {
        HttpURLConnection connection = null;
        systemCertificateFromServer = null;
        logRequest(request, request.getMethod());

        try {
            connection = (HttpURLConnection) request.getEndPoint().openConnection();

            // All trust and connection setup must happen before connect(), since HttpURLConnection
            // rejects changes once connected.
            initTrustManagerIfHttpsRequest(connection, request);
            setupConnection(connection, request, proxyId);

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());
            connection.connect();

            if (request.getBody() != null) {
                sendData(connection, request.getBody());
            }

            // getResponseCode() blocks until the status line has arrived, so this is where the
            // request is actually completed.
            String responseMessage = "Response: HTTP code:" + connection.getResponseCode()
                    + ", message: " + connection.getResponseMessage()
                    + " endpoint: " + request.getEndPoint();
            if (isHttpResponse2xxOk(connection)) {
                AxisLog.d(responseMessage);
            } else {
                AxisLog.e(responseMessage);

                // The error body is read and logged before throwing, because the exception itself
                // carries only the status message.
                InputStream errorStream = connection.getErrorStream();
                String errorMessage = inputStreamToString(errorStream);
                AxisLog.e("Error stream: " + errorMessage);
                throwExceptionFromErrorCode(connection);
            }

            return retrieveData(connection);
        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            } else {
                throw new AcsCertificateException(e);
            }
        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            if (e instanceof SSLException) {
                throw new AcsNoContactException("SSLException", e);
            } else {
                throw new AcsNoContactException(e);
            }
        } finally {
            // Always disconnects, including after an exception, so the socket is not left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the reply body to savePath. Calling cancelOngoingConnection during the transfer
     * deletes the partial file and ends in AcsCancelException.
     */
    public void sendRequestForDownload(JsonRequest request, String proxyId, String savePath) throws
            AcsUnauthorizedException, AcsBadRequestException, AcsNoContactException, AcsCertificateException,
            AcsWrongPortException, AcsCancelException {
        // Cleared on entry, so a cancel from an earlier download does not stop this one.
        stop = false;
        systemCertificateFromServer = null;
        logRequest(request, request.getMethod());

        try {
            connection = (HttpURLConnection) request.getEndPoint().openConnection();

            initTrustManagerIfHttpsRequest(connection, request);
            setupConnection(connection, request, proxyId);

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());
            connection.connect();

            if (request.getBody() != null) {
                sendData(connection, request.getBody());
            }

            AxisLog.d("Response: HTTP code:" + connection.getResponseCode()
                    + ", message: " + connection.getResponseMessage());
            if (!isHttpResponse2xxOk(connection)) {
                String errorMessage = inputStreamToString(connection.getErrorStream());
                AxisLog.e("Error response: " + errorMessage);
                throwExceptionFromErrorCode(connection);
            }

            saveToFile(connection, savePath);
        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            } else {
                throw new AcsCertificateException(e);
            }
        } catch (IOException e) {
            // cancelOngoingConnection disconnects the live connection, which typically makes the
            // blocked read fail with an IOException; the stop flag tells that case apart from a
            // real network failure.
            if (stop) {
                AxisLog.d("Request failed due to download cancel.");
                throw new AcsCancelException("Save file failed, stopped by aborting operation: " + savePath);
            }
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);
        } catch (AcsCancelException e) {
            AxisLog.d("Request failed due to download cancel.");
            throw new AcsCancelException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the flag first, so the loop and catch blocks already see it when the disconnect makes
     * the pending read fail. Only affects a download started through sendRequestForDownload.
     */
    public void cancelOngoingConnection() {
        stop = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Applies only when the endpoint scheme is https. It builds a TLS context whose only trust
     * manager is an AcsTrustManager for the stored fingerprint. Both of its certificate callbacks
     * record the certificate for isWrongPortError, and any setup failure becomes
     * AcsCertificateException.
     */
    private void initTrustManagerIfHttpsRequest(HttpURLConnection connection, JsonRequest request) throws AcsCertificateException {
        if (request.getEndPoint().getProtocol().equals(Constants.HTTPS_SCHEME)) {
            try {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);

                SSLContext sslCtx = SSLContext.getInstance("TLS");
                sslCtx.init(null, new TrustManager[]{new AcsTrustManager(storedFingerprint, new CertificateListener<Activity>() {
                    @Override
                    public void onFingerprintChanged(SystemCertificate systemCertificate) {
                        systemCertificateFromServer = systemCertificate;
                    }

                    @Override
                    public void onCertificateReceived(SystemCertificate systemCertificate) {
                        systemCertificateFromServer = systemCertificate;
                    }

                    @Override
                    public void onCertificateMigrated(SystemCertificate newCertificate, SystemInfo system) {
                    }
                })}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslCtx.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) -> true);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
                    | KeyManagementException e) {
                AxisLog.exceptionWithStackTrace(e);
                throw new AcsCertificateException("Problem when setting up server certificate validation.");
            }
        }
    }

    /**
     * Connect and read timeouts are 30 seconds each. Output is enabled only when there is a body.
     */
    private void setupConnection(HttpURLConnection connection, JsonRequest request, String proxyId) throws ProtocolException {
        connection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);
        connection.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT_MILLIS);

        connection.setDoInput(true);

        if (request.getBody() != null) {
            // show that we want to output to the connection
            connection.setDoOutput(true);
        }

        connection.setUseCaches(false);

        connection.setRequestProperty("Content-Type", "application/json");
        // Asks the server to close the connection after the reply rather than keep it alive.
        connection.setRequestProperty("Connection", "close");

        connection.setRequestMethod(request.getMethod().toString());

        // The request's own headers are set after the defaults, so a request can override
        // Content-Type or Connection.
        setHeaderPropertiesFromRequest(request, connection);
        // Proxy headers are applied last, from the given proxy id, with a fresh TaskCancellation.
        LocalProxy.configureProxyHeaders(connection, proxyId, new TaskCancellation());
    }

    private void setHeaderPropertiesFromRequest(JsonRequest request, HttpURLConnection connection) {
        for (Map.Entry<String, String> entry : request.getHeaderProperties().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Read the response error code and throw the correct exception.
     */
    private void throwExceptionFromErrorCode(HttpURLConnection connection) throws IOException,
            AcsUnauthorizedException, AcsBadRequestException, AcsNoContactException {
        // Always throws: 400 gives AcsBadRequestException, 401 and 403 give
        // AcsUnauthorizedException, and any other code gives AcsNoContactException. The
        // IOException in the signature comes from reading the code and message.
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        AxisLog.w("JSON request to " + connection.getURL() + " " + "failed with response " +
                responseCode + ": \"" + responseMessage + "\"");

        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new AcsBadRequestException(responseMessage);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AcsUnauthorizedException(responseMessage);
        } else {
            throw new AcsNoContactException(responseMessage);
        }
    }

    private void sendData(HttpURLConnection connection, JSONObject data) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(connection.getOutputStream());
            // The JSON text is encoded with getBytes(), which uses the platform default charset.
            bos.write(data.toString().getBytes());
            bos.flush();
        } finally {
            closeQuietly(bos);
        }
    }

    private JSONObject retrieveData(HttpURLConnection connection)
            throws IOException, AcsServerResponseException {
        // getInputStream() throws an IOException for error statuses, but callers only get here
        // after a 2xx check.
        InputStream stream = connection.getInputStream();
        String streamString = inputStreamToString(stream);

        try {
            // Tries an object first. An empty body gives null; a top-level array is wrapped, so
            // "[1,2]" becomes {"array":[1,2]}; anything else becomes AcsServerResponseException.
            return new JSONObject(streamString);
        } catch (JSONException objectException) {
            if (streamString.isEmpty()) {
                return null;
            }
            try {
                JSONArray jsonArray = new JSONArray(streamString);
                return new JSONObject().put(JSON_ARRAY_NAME, jsonArray);
            } catch (JSONException arrayException) {
                throw new AcsServerResponseException(arrayException);
            }
        }
    }

    private void saveToFile(HttpURLConnection connection, String savePath) throws
            AcsCancelException, IOException {
        InputStream instream = connection.getInputStream();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(savePath);

            // Copies in 1024-byte chunks. The stop flag is checked after each read, so the chunk
            // read just after a cancel is thrown away and never written.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len;

            while ((len = instream.read(buffer)) != -1 && !stop) {
                fileOutputStream.write(buffer, 0, len);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // The partial file is closed and deleted before the IOException is passed on, so a
            // failed download leaves no file behind.
            closeQuietly(fileOutputStream);
            AcsMediaHelper.deleteIfExists(savePath);
            throw e;
        } finally {
            // Closing again here is harmless after the explicit close above, because closeQuietly
            // ignores the result.
            closeQuietly(fileOutputStream);
            closeQuietly(instream);
        }

        // Reaching this point with stop set means the loop was cut short; the partial file is
        // deleted and AcsCancelException is thrown instead of reporting success.
        if (stop) {
            AcsMediaHelper.deleteIfExists(savePath);
            AxisLog.d("Save file failed, stopped by aborting operation: " + savePath +
                    " URL : " + connection.getURL());
            throw new AcsCancelException("Save file failed, stopped by aborting operation: " + savePath +
                    " URL : " + connection.getURL());
        } else {
            AxisLog.d("Save file complete, saved to: " + savePath + "  URL : " + connection.getURL());
        }
    }

    /**
     * Returns "" for a null stream, as getErrorStream can give. The text is decoded as UTF-8 and
     * lines are joined without separators, so line breaks in the body are dropped.
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedInputStream ris = null;
        StringBuilder result = new StringBuilder();
        if (inputStream == null) {
            return result.toString();
        }

        try {
            ris = new BufferedInputStream(inputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(ris, StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        } finally {
            closeQuietly(ris);
        }
        return result.toString();
    }

    /**
     * True only for status codes 200 through 299.
     */
    private boolean isHttpResponse2xxOk(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() >= HttpURLConnection.HTTP_OK
                && connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    private void logRequest(JsonRequest request, HttpMethod httpMethod) {
        String endPoint = request.getEndPoint().toString();

        // Methods other than POST, PUT and GET are not logged.
        switch (httpMethod) {
            case POST:
                AxisLog.d("POSTing to " + endPoint);
                break;
            case PUT:
                AxisLog.d("PUTing to " + endPoint);
                break;
            case GET:
                AxisLog.d("GETing from " + endPoint);
                break;
            default:
                break;
        }
    }

    /**
     * Errors from close() are logged at debug level and otherwise ignored, so cleanup never
     * replaces the exception already in flight.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                AxisLog.d("Exception during close of stream.");
            }
        }
    }

    /**
     * Returns false only when a stored fingerprint exists, the server's certificate was captured,
     * and the two fingerprints differ; that case counts as a certificate problem. Any other
     * handshake failure, including one with no captured certificate, is treated as a wrong port.
     */
    private boolean isWrongPortError(Exception e) {
        if (!(e instanceof SSLHandshakeException)) {
            return false;
        }

        if (!TextUtils.isEmpty(storedFingerprint) && systemCertificateFromServer != null
                && !storedFingerprint.equals(systemCertificateFromServer.getFingerprint())) {
            return false;
        }
        return true;
    }
}
