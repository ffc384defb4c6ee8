/*
 * Sends HTTP requests described by JsonRequest and turns the result into a JSONObject, a saved
 * file, an uploaded file or a streamed audio body. Each public entry point opens a connection and,
 * for https endpoints, installs a per-request TLS setup. It then sets headers and LocalProxy
 * headers, writes any body, and checks for a 2xx status, mapping other codes and I/O failures to
 * the Acs exception types. The certificate seen during a handshake is kept in
 * systemCertificateFromServer so a failed handshake can be classed as a wrong port or a
 * certificate problem. Downloads and uploads share the connection field and the stop flag with
 * cancelOngoingConnection.
 */
package com.dortedex.acs.requests;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.dortedex.acs.certificate.AcsTrustManager;
import com.dortedex.acs.certificate.SystemCertificate;
import com.dortedex.acs.helpers.AcsMediaHelper;
import com.dortedex.acs.interfaces.CertificateListener;
import com.dortedex.acs.interfaces.SystemSyncListener;
import com.dortedex.acs.requests.error.AcsBadRequestException;
import com.dortedex.acs.requests.error.AcsCancelException;
import com.dortedex.acs.requests.error.AcsCertificateException;
import com.dortedex.acs.requests.error.AcsNoContactException;
import com.dortedex.acs.requests.error.AcsServerResponseException;
import com.dortedex.acs.requests.error.AcsUnauthorizedException;
import com.dortedex.acs.requests.error.AcsWrongPortException;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonClient {

    /**
     * Content-Type that setupAudioConnection puts on every audio stream POST.
     */
    private static final String CONTENT_TYPE_AUDIO_AXIS_MULAW_128 = "audio/axis-mulaw-128";
    /**
     * Key under which retrieveData wraps a top-level JSON array, because its return type is
     * JSONObject.
     */
    private static final String JSON_ARRAY_NAME = "array";
    /**
     * Audio connections get only this 3-second connect timeout and no read timeout; all other
     * connections use the 30-second values below.
     */
    private static final int URL_CONNECTION_AUDIO_TIMEOUT_MILLIS = 3000;
    private static final int URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000;

    /**
     * May be null; it is checked before each call.
     */
    private final CertificateListener certificateListener;
    private final SystemSyncListener systemSyncListener;
    /**
     * Passed to every AcsTrustManager and read by isWrongPortError; a null or empty value makes
     * every handshake failure count as a wrong port.
     */
    private final String storedFingerprint;
    /**
     * Cleared at the start of each request and set only by the trust manager callbacks, so it
     * stays null when a handshake fails before any certificate is reported.
     */
    private SystemCertificate systemCertificateFromServer;
    /**
     * Only downloads and uploads store their connection here; sendRequest and startAudioStream use
     * a local variable with the same name, so cancelOngoingConnection cannot reach them.
     */
    private HttpURLConnection connection;
    /**
     * Reset to false at the start of each download and upload; the copy loops test it after every
     * chunk read.
     */
    private boolean stop = false;
    /**
     * Never reset, so systemSyncListener receives at most one certificate over the lifetime of
     * this client.
     */
    private boolean hasSyncedCert = false;

    public JsonClient(CertificateListener certificateListener, String storedFingerprint, SystemSyncListener systemSyncListener) {
        this.certificateListener = certificateListener;
        this.storedFingerprint = storedFingerprint;
        this.systemSyncListener = systemSyncListener;
    }

    /**
     * Returns the parsed body, or null when a 2xx response has an empty body. Status 401 and 403
     * become AcsUnauthorizedException, 400 becomes AcsBadRequestException and other non-2xx codes
     * AcsNoContactException; a failed handshake becomes a wrong-port or certificate error.
     */
    public JSONObject sendRequest(JsonRequest request, String sessionId) throws AcsUnauthorizedException, AcsBadRequestException,
            AcsNoContactException, AcsServerResponseException, AcsCertificateException, AcsWrongPortException {

        // Cleared so a certificate captured by an earlier request cannot steer isWrongPortError
        // for this one.
        systemCertificateFromServer = null;

        logRequest(request, request.getMethod());

        HttpURLConnection connection = null;

        try {
            URL endPoint = request.getEndPoint();
            connection = (HttpURLConnection) endPoint.openConnection();
            // Must run before connect(), because the socket factory and hostname verifier are used
            // when the connection is made.
            initTrustManagerIfHttpsRequest(connection, request);
            setupConnection(connection, request, sessionId);

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());

            connection.connect();

            // The body is written after connect(); the request is completed when getResponseCode
            // below reads the status line.
            if (request.getBody() != null) {
                sendData(connection, request.getBody());
            }

            // getResponseCode is the first call that waits for the server; a network failure here
            // surfaces as an IOException handled below.
            String responseMessage = "Response: HTTP code:"+connection.getResponseCode()+", message: "+connection.getResponseMessage() + " endpoint: " + endPoint;
            if(!isHttpResponse2xxOk(connection)) {
                AxisLog.e(responseMessage);
                // The error stream may be null, in which case inputStreamToString returns null and
                // the log shows "null".
                AxisLog.e("Error stream: " + inputStreamToString(connection.getErrorStream()));
                // throwExceptionFromErrorCode always throws, so retrieveData is reached only for a
                // 2xx status.
                throwExceptionFromErrorCode(connection);
            } else {
                AxisLog.d(responseMessage);
            }

            return retrieveData(connection);

        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            }
            throw new AcsCertificateException(e);
        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);
        } finally {
            // Disconnecting in finally releases the socket on success and on every exception path;
            // retrieveData has already read the whole body by then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the response body to path. A cancel during the copy deletes the partial file and ends
     * with AcsCancelException; status and handshake failures are mapped as in sendRequest.
     */
    public void sendRequestForDownload(JsonRequest request, String sessionId, String path) throws AcsUnauthorizedException, AcsBadRequestException,
            AcsNoContactException, AcsCertificateException, AcsWrongPortException, AcsCancelException {

        systemCertificateFromServer = null;

        logRequest(request, request.getMethod());

        try {
            // Clearing stop and storing the connection in the field is what lets
            // cancelOngoingConnection stop this download.
            stop = false;
            connection = (HttpURLConnection) request.getEndPoint().openConnection();
            initTrustManagerIfHttpsRequest(connection, request);
            setupConnection(connection, request, sessionId);

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());

            connection.connect();

            if (request.getBody() != null) {
                this.sendData(connection, request.getBody());
            }

            AxisLog.d("Response: HTTP code:"+connection.getResponseCode()+", message: "+connection.getResponseMessage());

            if(!isHttpResponse2xxOk(connection)) {
                AxisLog.e("Error response: " + inputStreamToString(connection.getErrorStream()));
                throwExceptionFromErrorCode(connection);
            }

            // The path returned by saveToFile is not used here.
            saveToFile(connection, path);

        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.e("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            }
            throw new AcsCertificateException(e);
        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);

        } catch(AcsCancelException ace) {
            AxisLog.d("Request failed due to download cancel.");
            throw new AcsCancelException(ace);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the content at path, read through cr, as a POST body with bodyType as Content-Type.
     * Unlike sendRequest it does not call logRequest, and request.getMethod() is not used because
     * setupUploadConnection fixes the method to POST.
     */
    public void sendRequestForUpload(JsonRequest request, String sessionId, Uri path, String bodyType, ContentResolver cr) throws AcsUnauthorizedException, AcsBadRequestException,
            AcsNoContactException, AcsCertificateException, AcsWrongPortException, AcsCancelException {

        systemCertificateFromServer = null;
        try {
            stop = false;
            connection = setupUploadConnection(request.getEndPoint(), bodyType);

            // Applied after setupUploadConnection, so a request header with the same name replaces
            // the default Content-Type, Connection or Cache-Control value.
            setHeaderPropertiesFromRequest(request, connection);

            initTrustManagerIfHttpsRequest(connection, request);

            LocalProxy.configureProxyHeaders(connection, sessionId, new TaskCancellation());

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());

            // uploadFile opens the output stream, which connects implicitly; getResponseCode below
            // then finishes the request.
            uploadFile(connection, path, cr);

            AxisLog.d("Response: HTTP code:"+connection.getResponseCode()+", message: "+connection.getResponseMessage());

            if(!isHttpResponse2xxOk(connection)) {
                AxisLog.d("Error response: " + inputStreamToString(connection.getErrorStream()));
                throwExceptionFromErrorCode(connection);
            }

        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.d("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            }
            throw new AcsCertificateException(e);
        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);

        } catch(AcsCancelException ace) {
            AxisLog.d("Request failed due to download cancel.");
            throw new AcsCancelException(ace);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POSTs inputStream to the endpoint in chunks until the stream ends, then checks the status.
     * Because the connection is a local variable and the stop flag is not read,
     * cancelOngoingConnection has no effect on this call; the stream ends only when inputStream
     * reports end of data or an I/O error occurs.
     */
    public void startAudioStream(JsonRequest request, String sessionId, InputStream inputStream) throws AcsUnauthorizedException, AcsBadRequestException,
            AcsNoContactException, AcsCertificateException, AcsWrongPortException {

        HttpURLConnection connection = null;
        systemCertificateFromServer = null;
        try {
            connection = setupAudioConnection(request.getEndPoint());

            setHeaderPropertiesFromRequest(request, connection);

            initTrustManagerIfHttpsRequest(connection, request);

            LocalProxy.configureProxyHeaders(connection, sessionId, new TaskCancellation());

            AxisLog.d("Try connecting to url: " + connection.getURL().toString());

            // Returns only after inputStream returns -1; without a read timeout, getResponseCode
            // below then waits as long as the server takes to answer.
            sendAudioStream(connection, inputStream);

            AxisLog.d("Response: HTTP code:"+connection.getResponseCode()+", message: "+connection.getResponseMessage());

            if(!isHttpResponse2xxOk(connection)) {
                AxisLog.d("Error response: " + inputStreamToString(connection.getErrorStream()));
                throwExceptionFromErrorCode(connection);
            }

        } catch (SSLHandshakeException e) {
            if (isWrongPortError(e)) {
                AxisLog.d("Request failed due to connecting to wrong server port.");
                throw new AcsWrongPortException(e);
            }
            throw new AcsCertificateException(e);
        } catch (IOException e) {
            AxisLog.w("Request failed with an IOException: " + e);
            throw new AcsNoContactException(e);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets stop, which the download and upload loops check after each chunk, and disconnects
     * whatever connection the field holds, which is the most recent download or upload.
     */
    public void cancelOngoingConnection() {
        stop = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * For https endpoints, builds a fresh TLS context per request whose only trust manager is an
     * AcsTrustManager bound to storedFingerprint, with a listener that records the certificate in
     * this client. Other protocols leave the connection unchanged.
     */
    private void initTrustManagerIfHttpsRequest(HttpURLConnection connection,
                                                JsonRequest request)
            throws AcsCertificateException {
        if (request.getEndPoint().getProtocol().equals("https")) {
            try {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);

                // Initialised with no key managers and a null SecureRandom, so no client
                // certificate is offered and the default source of randomness is used.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new AcsTrustManager(storedFingerprint, new CertificateListener() {
                    @Override
                    public void onFingerprintChanged(SystemCertificate systemCertificate) {
                        // Recorded before forwarding so isWrongPortError can see it if the
                        // handshake then fails.
                        systemCertificateFromServer = systemCertificate;
                        if (certificateListener != null) {
                            certificateListener.onFingerprintChanged(systemCertificate);
                        }
                    }

                    @Override
                    public void onCertificateReceived(SystemCertificate systemCertificate) {
                        systemCertificateFromServer = systemCertificate;
                        // Forwards only the first certificate received by this client, guarded by
                        // hasSyncedCert.
                        if (systemSyncListener != null && !hasSyncedCert) {
                            systemSyncListener.onSystemCertSync(systemCertificate);
                            hasSyncedCert = true;
                        }
                    }
                }) }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier(){
                                                                        // Returns true for every hostname, so whether the
                                                                        // handshake succeeds depends only on the trust
                                                                        // manager installed above.
                                                                        @SuppressLint("BadHostnameVerifier")
                                                                        public boolean verify(String hostname, SSLSession sslSession) {
                                                                            return true;
                                                                        }
                                                                    }
                );
            } catch(KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
                // Setup failures are logged with their stack trace and reported with the same
                // exception type as a failed handshake.
                AxisLog.exceptionWithStackTrace(e);
                throw new AcsCertificateException("Problem when setting up server certificate validation.");
            }
        }
    }

    /**
     * Configures a JSON request. "Connection: close" asks for a fresh socket per request, and
     * doOutput is only enabled when sendData will write a body.
     */
    private void setupConnection(HttpURLConnection connection, JsonRequest request, String sessionId) throws ProtocolException {
        connection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);
        connection.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT_MILLIS);
        connection.setDoInput(true);
        if (request.getBody() != null) {
            connection.setDoOutput(true);
        }
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestMethod(request.getMethod().toString());
        // Request headers are applied after the defaults so they can replace Content-Type or
        // Connection; the proxy headers are applied last.
        setHeaderPropertiesFromRequest(request, connection);
        LocalProxy.configureProxyHeaders(connection, sessionId, new TaskCancellation());
    }

    /**
     * headerProperties must not be null; the for-each loop would throw NullPointerException on a
     * null map. An empty map adds nothing.
     */
    private void setHeaderPropertiesFromRequest(JsonRequest request, HttpURLConnection connection) {
        Map<String, String> properties = request.getHeaderProperties();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
    }

    /**
     * Always throws. For example, 401 and 403 both give AcsUnauthorizedException, 400 gives
     * AcsBadRequestException, and 404 or 503 give AcsNoContactException carrying the server's
     * reason phrase.
     */
    private void throwExceptionFromErrorCode(HttpURLConnection connection) throws IOException, AcsUnauthorizedException,
            AcsBadRequestException, AcsNoContactException {
        int statusCode = connection.getResponseCode();
        String responseMsg = connection.getResponseMessage();
        AxisLog.w("JSON request to " + connection.getURL() + " failed with response " + statusCode + ": \"" + responseMsg + "\"");
        switch(statusCode) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new AcsUnauthorizedException(responseMsg);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new AcsUnauthorizedException(responseMsg);
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new AcsBadRequestException(responseMsg);
            default:
                throw new AcsNoContactException(responseMsg);
        }
    }

    /**
     * Sends a JSON object containing a body of data in the request to the server.
     */
    private void sendData(HttpURLConnection connection, JSONObject body)
            throws IOException {
        // The JSON text is encoded with the platform default charset; closing the stream in
        // finally completes the request body.
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(body.toString().getBytes());
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies 4096-byte blocks and flushes each one so it goes out at once under chunked streaming
     * mode. Neither stream is closed here; the caller keeps ownership of inputStream.
     */
    private void sendAudioStream(HttpURLConnection connection, InputStream inputStream) throws IOException {
        OutputStream out = connection.getOutputStream();
        int bytesRead;
        byte[] buffer = new byte[4096];

        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, bytesRead);
            out.flush();
        }
    }

    /**
     * Retrieves JSON data from the server.
     */
    private JSONObject retrieveData(HttpURLConnection connection) throws IOException,
            AcsServerResponseException {
        // Reads the whole body as text, then tries an object and then an array. For example,
        // "[1,2]" becomes {"array":[1,2]}, an empty body gives null, and "abc" gives
        // AcsServerResponseException.
        InputStream in = null;
        String jsonString = null;
        in = connection.getInputStream();
        jsonString = inputStreamToString(in);

        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            // new JSONObject("") throws, so an empty body lands here and is returned as null
            // rather than as an error.
            if (jsonString != null && jsonString.isEmpty()) {
                // Empty result, OK.
                return null;
            }
            // After the empty case above, only a null string reaches this throw.
            if (jsonString == null || jsonString.isEmpty()) {
                throw new AcsServerResponseException(e);
            }
            try {
                //ok, lets check if its an array instead
                JSONArray jsonArray = new JSONArray(jsonString);
                return new JSONObject().put(JSON_ARRAY_NAME, jsonArray);
            } catch (JSONException ex) {
                throw new AcsServerResponseException(ex);
            }
        }
    }

    /**
     * Saves the response body to a file.
     *
     * @param connection connection
     * @param pathToFile path to save file
     * @return the path of the saved file
     */
    private String saveToFile(final HttpURLConnection connection, final String pathToFile) throws AcsCancelException, IOException {

        // Copies the body in 1 KB chunks, replacing any existing file at pathToFile. stop is
        // tested after each read, so a chunk read at the moment of cancel is not written.
        InputStream input = connection.getInputStream();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(pathToFile);

            byte data[] = new byte[1024];
            int count;

            while ((count = input.read(data)) != -1 && !stop) {
                output.write(data, 0, count);
            }

            // Streams are closed explicitly on the normal path; the finally block closes them when
            // the copy throws.
            output.flush();
            output.close();
            input.close();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }

        // Checked after the streams are closed, so the partial file can be deleted.
        if(stop) {
            // Operation stopped, cancel download
            AcsMediaHelper.deleteIfExists(pathToFile);
            AxisLog.d("Save file failed, stopped by aborting operation: " + pathToFile+ " URL : " + connection.getURL());
            throw new AcsCancelException("Save file failed, stopped by aborting operation: " + pathToFile+ " URL : " + connection.getURL());
        } else {
            AxisLog.d("Save file complete, saved to: " + pathToFile + "  URL : " + connection.getURL());
        }

        return pathToFile;
    }

    /**
     * Uploads a file to server
     * @param connection Connection
     * @param path Path where the file that should be uploaded exist
     */
    private void uploadFile(HttpURLConnection connection, Uri path, ContentResolver cr) throws AcsCancelException, IOException {

        // ContentResolver.openInputStream may return null; that case is only checked after
        // getOutputStream has already opened the connection, and it ends as AcsCancelException.
        InputStream fileInputStream = cr.openInputStream(path);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(connection.getOutputStream());

            if (fileInputStream == null) {
                throw new AcsCancelException("Upload failed, no file found");
            }

            byte data[] = new byte[1024];
            int count;

            // On cancel, the chunks already sent stay sent and the server response is never read,
            // because AcsCancelException is thrown below.
            while ((count = fileInputStream.read(data)) != -1 && !stop) {
                out.write(data, 0, count);
            }

            out.flush();
            out.close();
            fileInputStream.close();
        } finally {
            closeQuietly(out);
            closeQuietly(fileInputStream);
        }

        if (stop) {
            throw new AcsCancelException("Upload failed, stopped by aborting operation: " + path.toString() + " URL: " + connection.getURL());
        } else {
            AxisLog.d("Upload file complete");
        }
    }

    /**
     * Returns null for a null stream. Lines are decoded as UTF-8 and joined without separators, so
     * "{\n\"a\":1\n}" becomes "{\"a\":1}". The stream is closed before returning.
     */
    private String inputStreamToString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        String jsonString;
        BufferedInputStream bIn = null;
        try {
            bIn = new BufferedInputStream(in);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bIn, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String data;
            while ((data = reader.readLine()) != null) {
                stringBuilder.append(data);
            }
            jsonString = stringBuilder.toString();
        } finally {
            closeQuietly(bIn);
        }
        return jsonString;
    }

    /**
     * Accepts 200 through 299, so 204 passes and 301 fails. The second getResponseCode call
     * returns the status already read by the first.
     */
    private boolean isHttpResponse2xxOk(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() >= HttpURLConnection.HTTP_OK
                && connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    /**
     * The switch covers all three HttpMethod values, so every request passed in is logged.
     */
    private void logRequest(JsonRequest request, JsonRequest.HttpMethod methodType) {
        String endPoint = request.getEndPoint().toString();
        switch (methodType) {
            case GET:
                AxisLog.d("GETing from " + endPoint);
                break;
            case POST:
                AxisLog.d("POSTing to " + endPoint);
                break;
            case PUT:
                AxisLog.d("PUTing to " + endPoint);
                break;
        }
    }

    /**
     * Null is ignored and close failures are only logged, so a failing close cannot replace the
     * result or exception of the surrounding call.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AxisLog.d("Exception during close of stream.");
            }
        }
    }

    /**
     * Callers throw AcsWrongPortException on true and AcsCertificateException on false.
     */
    private boolean isWrongPortError(Exception e) {
        // Every current caller passes a caught SSLHandshakeException, so this guard only matters
        // for other argument types.
        if (!(e instanceof SSLHandshakeException)) {
            return false;
        }

        // Without a stored fingerprint or a received certificate, treat the handshake failure as a wrong port.
        return TextUtils.isEmpty(storedFingerprint) || systemCertificateFromServer == null
                || storedFingerprint.equals(systemCertificateFromServer);
    }

    /**
     * Chunked streaming mode with length 0 uses the default chunk size, so audio can be sent
     * without a known length. No read timeout is set.
     */
    private HttpURLConnection setupAudioConnection(URL url) throws IOException {
        HttpURLConnection connection;

        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(URL_CONNECTION_AUDIO_TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", CONTENT_TYPE_AUDIO_AXIS_MULAW_128);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setChunkedStreamingMode(0);

        return connection;
    }

    /**
     * Same shape as the audio connection but with the 30-second connect and read timeouts, and
     * bodyType as the default Content-Type; chunked mode lets a large file be sent without a known
     * length.
     */
    private HttpURLConnection setupUploadConnection(URL url, String bodyType) throws IOException {
        HttpURLConnection connection;

        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", bodyType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(0);

        return connection;
    }
}
