/*
 * Sends JSON, download and upload requests over HttpURLConnection and turns the outcomes into the
 * Acs* exceptions. Every request takes the same path: open the connection, pin HTTPS through
 * AcsTrustManager, set headers and proxy headers, connect, write any body, check for a 2xx code,
 * then read the response. The trust manager's callbacks record the certificate the server
 * presented in systemCertificateFromServer. isWrongPortError reads that value after a failed
 * handshake to decide between a wrong-port error and a certificate error. Downloads and uploads
 * keep their connection in a shared field and poll a volatile stop flag, so
 * cancelOngoingConnection can end them from another thread.
 */
package com.dortedex.acs.acsapi;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCancelException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsServerResponseException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.certificate.AcsTrustManager;
import com.dortedex.acs.certificate.SystemCertificate;
import com.dortedex.acs.common.HttpMethod;
import com.dortedex.acs.data.SystemInfo;
import com.dortedex.acs.helpers.AcsMediaHelper;
import com.dortedex.acs.interfaces.CertificateListener;
import com.dortedex.acs.interfaces.SystemSyncListener;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handling JSON requests
 */
public class JsonClient {

    /**
     * Both the 30 s connect timeout and the 30 s read timeout are applied to JSON, download and
     * upload connections alike.
     */
    private static final int URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000;

    /**
     * Key under which retrieveData wraps a top-level JSON array, so the caller always gets a
     * JSONObject back.
     */
    private static final String JSON_ARRAY_NAME = "array";

    private static final String CONTENT_TYPE_AUDIO_AXIS_MULAW_128 = "audio/axis-mulaw-128";

    private static final int URL_CONNECTION_AUDIO_TIMEOUT_MILLIS = 3000;

    /**
     * Only downloads and uploads store their connection here, so cancelOngoingConnection can
     * disconnect it; sendRequest uses a local connection that cancel cannot reach.
     */
    private HttpURLConnection connection;
    /**
     * It is volatile because cancelOngoingConnection sets it from another thread while the copy
     * loops in saveToFile and uploadFile poll it; each download and upload resets it to false at
     * the start.
     */
    private volatile boolean stop = false;
    /**
     * Once it turns true it stays true for the life of this instance, so systemSyncListener gets
     * only the first certificate received.
     */
    private boolean hasSyncedCert = false;

    /**
     * The trust manager callbacks fill this in during the TLS handshake. Each request clears it
     * first, and isWrongPortError reads it after a handshake failure.
     */
    private SystemCertificate systemCertificateFromServer;
    private final String storedFingerprint;

    private final CertificateListener certificateListener;
    private final SystemSyncListener systemSyncListener;

    /**
     * @param storedFingerprint The fingerprint stored if an AXIS Camera Station certificate has been stored locally.
     */
    public JsonClient(
            CertificateListener certificateListener, String storedFingerprint, SystemSyncListener systemSyncListener) {
        this.certificateListener = certificateListener;
        this.storedFingerprint = storedFingerprint;
        this.systemSyncListener = systemSyncListener;
    }

    /**
     * @param jsonRequest all we need to start the connection
     * @param relaySessionId if we are connecting through a relay we need relay information.
     * @return a JSON object if the initialization was a success.
     * @throws com.dortedex.acs.acsapi.error.AcsUnauthorizedException
     * @throws com.dortedex.acs.acsapi.error.AcsNoContactException
     */
    public JSONObject sendRequest(JsonRequest jsonRequest, String relaySessionId)
            throws AcsUnauthorizedException,
            AcsBadRequestException,
            AcsNoContactException,
            AcsServerResponseException,
            AcsCertificateException,
            AcsWrongPortException {

        // Initializing null to not send an old certificate down the pipeline
        systemCertificateFromServer = null;

        HttpMethod method = jsonRequest.getMethod();
        logRequest(jsonRequest, method);

        JSONObject result = null;
        HttpURLConnection requestConnection = null;
        try {
            requestConnection = (HttpURLConnection) jsonRequest.getEndPoint().openConnection();

            // The socket factory has to be installed before connect(), because the handshake
            // happens when the connection opens.
            requestConnection = initTrustManagerIfHttpsRequest(requestConnection, jsonRequest);

            setupConnection(requestConnection, jsonRequest, relaySessionId);

            AxisLog.d("Try connecting to url: " + requestConnection.getURL().toString());
            requestConnection.connect();

            // This uses the same null-body test that setupConnection used to enable doOutput, so a
            // body is written only when output was enabled.
            if (jsonRequest.getBody() != null) {
                sendData(requestConnection, jsonRequest.getBody());
            }

            // The first getResponseCode call blocks until the response headers have been read from
            // the server.
            String responseMsg = "Response: HTTP code:" + requestConnection.getResponseCode()
                    + ", message: " + requestConnection.getResponseMessage()
                    + " endpoint: " + jsonRequest.getEndPoint();

            if (!isHttpResponse2xxOk(requestConnection)) {
                AxisLog.e(responseMsg);
                AxisLog.e("Error stream: " + inputStreamToString(requestConnection.getErrorStream()));
                // This always throws, so retrieveData runs only for 2xx responses; the Acs*
                // exceptions are not IOExceptions, so they pass the catch blocks below and the
                // finally block still disconnects.
                throwExceptionFromErrorCode(requestConnection);
            } else {
                AxisLog.d(responseMsg);
            }

            result = retrieveData(requestConnection);
        } catch (SSLHandshakeException sslHandshakeException) {

            // A handshake failure is reported as a wrong port when no fingerprint comparison is
            // possible or the fingerprints match, and as a certificate problem otherwise.
            if (isWrongPortError(sslHandshakeException)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(sslHandshakeException);
            }
            throw new AcsCertificateException(sslHandshakeException);

        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            // Non-handshake SSL errors get a distinct message; handshake errors were already taken
            // by the catch above.
            if (e instanceof SSLException) {
                throw new AcsNoContactException("SSLException", e);
            }
            throw new AcsNoContactException(e);
        } finally {
            if (requestConnection != null) {
                requestConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * @param jsonRequest all we need to start the connection
     * @param relaySessionId if we are connecting through a remote connection we need relay information.
     * @param downloadPath path where the file will be saved
     * @throws com.dortedex.acs.acsapi.error.AcsUnauthorizedException
     * @throws com.dortedex.acs.acsapi.error.AcsNoContactException
     * @throws AcsCancelException
     */
    public void sendRequestForDownload(JsonRequest jsonRequest, String relaySessionId, String downloadPath)
            throws AcsUnauthorizedException,
            AcsBadRequestException,
            AcsNoContactException,
            AcsCertificateException,
            AcsWrongPortException,
            AcsCancelException {

        // Initializing null to not send an old certificate down the pipeline
        systemCertificateFromServer = null;

        HttpMethod method = jsonRequest.getMethod();
        logRequest(jsonRequest, method);

        try {
            // Clears any cancel left over from an earlier transfer, so it cannot abort this one.
            stop = false;
            // Kept in the field rather than a local so that a cancel from another thread can
            // disconnect this exact connection.
            connection = (HttpURLConnection) jsonRequest.getEndPoint().openConnection();

            connection = initTrustManagerIfHttpsRequest(connection, jsonRequest);

            setupConnection(connection, jsonRequest, relaySessionId);

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());
            connection.connect();

            if (jsonRequest.getBody() != null) {
                sendData(connection, jsonRequest.getBody());
            }

            AxisLog.d("Response: HTTP code:" + connection.getResponseCode()
                    + ", message: " + connection.getResponseMessage());

            if (!isHttpResponse2xxOk(connection)) {
                AxisLog.e("Error response: " + inputStreamToString(connection.getErrorStream()));
                throwExceptionFromErrorCode(connection);
            }
            saveToFile(connection, downloadPath);
        } catch (SSLHandshakeException sslHandshakeException) {

            if (isWrongPortError(sslHandshakeException)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(sslHandshakeException);
            }
            throw new AcsCertificateException(sslHandshakeException);

        } catch (IOException e) {
            // When cancelOngoingConnection disconnects, the blocked read fails with an
            // IOException; the stop flag tells that cancel apart from a real network failure.
            if (stop) {
                AxisLog.d("Request failed due to download cancel.");
                throw new AcsCancelException("Save file failed, stopped by aborting operation: " + downloadPath);
            }
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);
        } catch (AcsCancelException acsCancelException) {
            AxisLog.d("Request failed due to download cancel.");
            throw new AcsCancelException(acsCancelException);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param jsonRequest all we need to start the connection
     * @param relaySessionId if connected through remoteAccess this contains the id
     * @param uri contains the path to the file that will be uploaded.
     * @param contentType content type of file
     * @param contentResolver needed to open the inputStream
     * @throws com.dortedex.acs.acsapi.error.AcsUnauthorizedException
     * @throws com.dortedex.acs.acsapi.error.AcsNoContactException
     * @throws AcsCancelException
     */
    public void sendRequestForUpload(JsonRequest jsonRequest, String relaySessionId, Uri uri, String contentType, ContentResolver contentResolver)
            throws AcsUnauthorizedException,
            AcsBadRequestException,
            AcsNoContactException,
            AcsCertificateException,
            AcsWrongPortException,
            AcsCancelException {

        // Initializing null to not send an old certificate down the pipeline
        systemCertificateFromServer = null;

        try {
            stop = false;
            // The method in jsonRequest is ignored here; setupUploadConnection always uses POST.
            connection = setupUploadConnection(jsonRequest.getEndPoint(), contentType);
            // These headers are set after the upload defaults, so a header in the request, such as
            // Content-Type, replaces the default.
            setHeaderPropertiesFromRequest(jsonRequest, connection);
            connection = initTrustManagerIfHttpsRequest(connection, jsonRequest);

            LocalProxy.configureProxyHeaders(connection, relaySessionId, new TaskCancellation());

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());

            // connect() is never called; getOutputStream inside uploadFile connects implicitly,
            // using the SSL settings installed above.
            uploadFile(connection, uri, contentResolver);

            // Reading the response code finishes the chunked upload and waits for the server's
            // reply.
            AxisLog.d("Response: HTTP code:" + connection.getResponseCode()
                    + ", message: " + connection.getResponseMessage());
            if (!isHttpResponse2xxOk(connection)) {
                AxisLog.d("Error response: " + inputStreamToString(connection.getErrorStream()));
                throwExceptionFromErrorCode(connection);
            }
        } catch (SSLHandshakeException sslHandshakeException) {

            if (isWrongPortError(sslHandshakeException)) {
                AxisLog.d("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(sslHandshakeException);
            }
            throw new AcsCertificateException(sslHandshakeException);

        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);
        } catch (AcsCancelException acsCancelException) {
            AxisLog.d("Request failed due to download cancel.");
            throw new AcsCancelException(acsCancelException);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the stop flag first and then disconnects, so the failing read in a download is seen as
     * a cancel rather than a network error.
     */
    public void cancelOngoingConnection() {
        stop = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * For https endpoints it installs an SSL context whose only trust manager is an
     * AcsTrustManager built around storedFingerprint. The connection object is returned unchanged,
     * and http endpoints pass through untouched.
     */
    private HttpURLConnection initTrustManagerIfHttpsRequest(HttpURLConnection urlConnection, JsonRequest jsonRequest) throws AcsCertificateException {
        // Setup to trust specific certificate only if it is an https request.
        if (jsonRequest.getEndPoint().getProtocol().equals("https")) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                final SSLContext context = SSLContext.getInstance("TLS");
                TrustManager trustManagers = new AcsTrustManager(storedFingerprint,
                        new com.dortedex.acs.certificate.CertificateListener() {
                            @Override
                            public void onFingerprintChanged(SystemCertificate newFingerprint) {
                                // Recorded before the listener is told, so isWrongPortError can
                                // compare it even when no listener is set.
                                systemCertificateFromServer = newFingerprint;
                                if (certificateListener != null) {
                                    certificateListener.onFingerprintChanged(newFingerprint);
                                }
                            }

                            @Override
                            public void onCertificateReceived(SystemCertificate newFingerprint) {
                                systemCertificateFromServer = newFingerprint;
                                // Sync happens only once per instance, and only when a sync
                                // listener was supplied.
                                if (systemSyncListener != null && !hasSyncedCert) {
                                    systemSyncListener.onSystemCertSync(newFingerprint);
                                    hasSyncedCert = true;
                                }
                            }
                            @Override
                            public void onCertificateMigrated(SystemCertificate systemCertificate, SystemInfo systemInfo) {
                                // Do nothing.
                            }
                        }
                );
                // Null key managers and a null random source leave those parts at their defaults;
                // only trust decisions are customized.
                context.init(null, new TrustManager[] {trustManagers}, null);

                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(context.getSocketFactory());

                // Accept any hostname; the certificate itself is checked by AcsTrustManager.
                ((HttpsURLConnection)urlConnection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
                AxisLog.exceptionWithStackTrace(e);
                // Every setup failure is collapsed into one certificate exception, and the cause
                // is only logged.
                throw new AcsCertificateException("Problem when setting up server certificate validation.");
            }
        }

        return urlConnection;
    }

    /**
     * Request-specific headers are applied after the fixed JSON defaults so they can override
     * them, and the relay proxy headers are added last.
     */
    private void setupConnection(HttpURLConnection conn, JsonRequest jsonRequest, String relaySessionId) throws ProtocolException {
        conn.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);
        conn.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT_MILLIS); // millis
        conn.setDoInput(true);
        if (jsonRequest.getBody() != null) {
            conn.setDoOutput(true);
        }
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/json");
        // Each JSON request therefore uses a fresh connection, which sendRequest then disconnects
        // in its finally block.
        conn.setRequestProperty("Connection", "close"); // Disable keep-alive.

        conn.setRequestMethod(jsonRequest.getMethod().toString());
        setHeaderPropertiesFromRequest(jsonRequest, conn);

        LocalProxy.configureProxyHeaders(conn, relaySessionId, new TaskCancellation());
    }

    private void setHeaderPropertiesFromRequest(JsonRequest jsonRequest, HttpURLConnection conn) {
        for (Map.Entry<String, String> entry
                : jsonRequest.getHeaderProperties().entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * It always throws. For example, 400 becomes bad request, 401 and 403 become unauthorized, and
     * anything else, such as 404 or 500, becomes no contact.
     */
    private void throwExceptionFromErrorCode(HttpURLConnection conn)
            throws IOException, AcsUnauthorizedException, AcsBadRequestException, AcsNoContactException {

        int errorCode = conn.getResponseCode();
        String errorMessage = conn.getResponseMessage();
        AxisLog.w("JSON request to " + conn.getURL() + " failed with response " + errorCode + ": \"" + errorMessage + "\"");
        switch (errorCode) {
            case 400:
                throw new AcsBadRequestException(errorMessage);
            case 401:
                throw new AcsUnauthorizedException(errorMessage);
            case 403:
                throw new AcsUnauthorizedException(errorMessage);
            default:
                throw new AcsNoContactException(errorMessage);
        }
    }

    private void sendData(HttpURLConnection conn, JSONObject body) throws IOException {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(conn.getOutputStream());
            // getBytes() without an argument uses the platform default charset, which is UTF-8 on
            // Android.
            byte[] bytes = body.toString().getBytes();
            os.write(bytes);
            os.flush();
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Parses the body as an object first. An empty body, for example from a 204 response, yields
     * null, and a body that is not valid JSON yields AcsServerResponseException.
     */
    private JSONObject retrieveData(HttpURLConnection conn) throws IOException, AcsServerResponseException {
        JSONObject result = null;

        InputStream inputStream = conn.getInputStream();
        String response = inputStreamToString(inputStream);
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            if (response != null && response.isEmpty()) {
                return null;
            } else if (response == null || response.isEmpty()) {
                throw new AcsServerResponseException(e);
            }

            try {
                JSONArray arrayIfNotObject = new JSONArray(response);
                // For example, a body of [1,2] is returned as {"array":[1,2]}.
                result = new JSONObject().put(JSON_ARRAY_NAME, arrayIfNotObject);
            } catch (JSONException e1) {
                throw new AcsServerResponseException(e1);
            }
        }

        return result;
    }

    /**
     * Copies the response body into outFileName in 1 KB chunks. On an IOException or a cancel, it
     * deletes the partial file before throwing.
     */
    private String saveToFile(HttpURLConnection httpURLConnection, String outFileName) throws AcsCancelException, IOException {
        InputStream inputStream = httpURLConnection.getInputStream();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outFileName);

            int bytesRead;
            byte[] buffer = new byte[1024];
            // The read is evaluated before the stop check, so after a cancel one more chunk may be
            // read and then dropped.
            while ((bytesRead = inputStream.read(buffer)) != -1 && !stop) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            // The stream is closed before deleting so the file is no longer held open.
            closeQuietly(outputStream);
            AcsMediaHelper.deleteIfExists(outFileName);
            throw e;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
        // A cancel seen after the loop counts as failure even if the whole body had already
        // arrived, and the file is removed.
        if (stop) {
            AcsMediaHelper.deleteIfExists(outFileName);
            AxisLog.d("Save file failed, stopped by aborting operation: " + outFileName + " URL : " + httpURLConnection.getURL());
            throw new AcsCancelException("Save file failed, stopped by aborting operation: " + outFileName + " URL : " + httpURLConnection.getURL());
        } else {
            AxisLog.d("Save file complete, saved to: " + outFileName + "  URL : " + httpURLConnection.getURL());
            return outFileName;
        }
    }

    /**
     * Streams the content behind uri into the request body, stopping early if stop is set.
     */
    private void uploadFile(HttpURLConnection connection, Uri uri, ContentResolver contentResolver) throws AcsCancelException, IOException {

        InputStream inputStream = contentResolver.openInputStream(uri);
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(connection.getOutputStream());

            if (inputStream != null) {
                int bytesRead;
                byte[] buffer = new byte[1024];
                while ((bytesRead = inputStream.read(buffer)) != -1 && !stop) {
                    os.write(buffer, 0, bytesRead);
                }
            } else {
                // When the resolver returns no stream, the upload is reported as a cancel rather
                // than an I/O error.
                throw new AcsCancelException("Upload failed, no file found");
            }

            os.flush();
            os.close();
            inputStream.close();
        } finally {
            closeQuietly(os);
            closeQuietly(inputStream);
        }

        // A stopped upload has already flushed a partial body; the cancel exception keeps the
        // caller from reading the response.
        if (stop) {
            throw new AcsCancelException("Upload failed, stopped by aborting operation: " + uri.toString() + " URL: " + connection.getURL());
        } else {
            AxisLog.d("Upload file complete");
        }
    }

    /**
     * Returns "" for a null stream, for example when there is no error stream. Lines are joined
     * without their terminators, so "a\nb" becomes "ab".
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {

        BufferedInputStream bufferedIs = null;
        if (inputStream == null) {
            return "";
        }
        try {
            bufferedIs = new BufferedInputStream(inputStream);

            BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedIs, StandardCharsets.UTF_8));

            String line;
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();
        } finally {
            closeQuietly(bufferedIs);
        }
    }

    /**
     * Accepts any code from 200 to 299.
     */
    private boolean isHttpResponse2xxOk(HttpURLConnection conn) throws IOException {
        return conn.getResponseCode() >= 200 && conn.getResponseCode() < 300;
    }

    /**
     * Methods other than POST, PUT and GET are not logged.
     */
    private void logRequest(JsonRequest jsonRequest, HttpMethod method) {
        String endPoint = jsonRequest.getEndPoint().toString();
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
            default:
                break;
        }
    }
    /**
     * Close failures are logged and swallowed, so cleanup in finally blocks cannot hide the
     * original exception.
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
     * Returns false for anything that is not a handshake exception, and false when the server's
     * fingerprint differs from the stored one. It returns true when the fingerprints match, when
     * no fingerprint is stored, or when no certificate was received.
     */
    private boolean isWrongPortError(Exception sslHandshakeException) {

        if (!(sslHandshakeException instanceof SSLHandshakeException)) {
            return false;
        }

        // Without both a stored fingerprint and a received certificate there is nothing to
        // compare, and this case is treated as a wrong port.
        if (TextUtils.isEmpty(storedFingerprint) || systemCertificateFromServer == null) {
            return true;
        }

        // A differing fingerprint means the handshake failed over the certificate itself.
        if (!storedFingerprint.equals(systemCertificateFromServer.getFingerprint())) {
            return false;
        }

        return true;
    }

    /**
     * Unlike setupConnection, it sets a keep-alive header and a caller-supplied Content-Type, and
     * it adds no proxy headers; the caller adds those.
     */
    private HttpURLConnection setupUploadConnection(URL url, String contentType) throws IOException {

        //To start a POST request we need to set all this up in the HttpUrlConnection.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);

        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setDoOutput(true);
        // Passing 0 selects the default chunk size, so the file is streamed without knowing its
        // length in advance.
        connection.setChunkedStreamingMode(0);
        return connection;
    }
}
