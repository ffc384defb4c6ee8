/*
 * Stand-in for the native library ffmpeg-wrapper behind NativeRtspClient, which can't be had
 * here. It is a Robolectric shadow (registered in src/test/resources/robolectric.properties) that
 * gives NativeRtspClient's native methods a plain Java body: a stream is opened over HTTP or HTTPS
 * (Basic auth from the URL, the request's headers, TLS checked against the given CA file or, with
 * verification off, not checked) or from a local file, read as Matroska by MatroskaSource, and
 * handed out frame by frame. RTSP is not spoken. An export copies the served clip to the output
 * file as it comes, in the server's container. Once the class is shadowed, Robolectric turns its
 * System.loadLibrary call into a no-op.
 */
package ffmpegwrapper;

import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.RtspStreamTimeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Implements(value = NativeRtspClient.class, isInAndroidSdk = false)
public class ShadowNativeRtspClient {

    /** ffmpeg's codes, as the client passes them on. */
    static final int AVERROR_EIO = -5;
    static final int AVERROR_EACCES = -13;
    static final int AVERROR_EXIT = -1414092869;
    static final int AVERROR_INVALIDDATA = -1094995529;
    static final int AVERROR_PROTOCOL_NOT_FOUND = -1330794744;
    static final int AVERROR_HTTP_NOT_FOUND = -1482175992;
    static final int CERTIFICATE_VERIFY_FAILED = -10;
    static final int VIDEO_STREAM_INDEX_ERROR = -8;

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final AtomicLong NEXT_INSTANCE = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();

    @RealObject
    private NativeRtspClient realClient;

    /** One opened stream. */
    private static final class Session {
        volatile InputStream input;
        volatile boolean cancelled;
        MatroskaSource source;
        long startOffsetTicks;
        long timebaseNumerator;
        long timebaseDenominator;
    }

    @Implementation
    protected static void nativeEnableDebug() { }

    @Implementation
    protected static void nativeDisableDebug() { }

    @Implementation
    protected static long nativeNewRtspClientInstance() {
        long pointer = NEXT_INSTANCE.getAndIncrement();
        SESSIONS.put(pointer, new Session());
        return pointer;
    }

    @Implementation
    protected static void nativeDestroyRtspClient(long nativePtr) {
        Session session = SESSIONS.remove(nativePtr);
        if (session != null) {
            closeInput(session);
        }
    }

    /**
     * The client passes the start offset, in seconds, where the library names a timeout.
     */
    @Implementation
    protected int nativeOpenStream(String url, String outputFile, long startOffsetSeconds, boolean tcpPreference,
                                   String headers, String certAndKeyFile, String keyFilePassword,
                                   String caCertFile, boolean verifyCA, long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session == null) {
            return AVERROR_EIO;
        }
        if (session.source != null) {
            return NativeRtspClient.ALREADY_OPEN;
        }
        try {
            session.input = open(url, headers, caCertFile, verifyCA);
            MatroskaSource source = new MatroskaSource(session.input);
            if (!source.readHeaders()) {
                return VIDEO_STREAM_INDEX_ERROR;
            }
            long gcd = gcd(source.timecodeScale, 1000000000L);
            session.timebaseNumerator = source.timecodeScale / gcd;
            session.timebaseDenominator = 1000000000L / gcd;
            session.startOffsetTicks = startOffsetSeconds * session.timebaseDenominator / session.timebaseNumerator;
            session.source = source;
            return NativeRtspClient.SUCCESS;
        } catch (SSLHandshakeException e) {
            return verifyCA ? CERTIFICATE_VERIFY_FAILED : AVERROR_EIO;
        } catch (HttpStatusException e) {
            return e.code;
        } catch (IllegalArgumentException e) {
            return AVERROR_PROTOCOL_NOT_FOUND;
        } catch (IOException e) {
            return session.cancelled ? AVERROR_EXIT : AVERROR_INVALIDDATA;
        }
    }

    @Implementation
    protected MediaFrame nativeReadFrame(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session == null || session.source == null) {
            return null;
        }
        try {
            while (true) {
                MatroskaSource.Frame frame = session.source.readFrame();
                if (frame == null || session.cancelled) {
                    return new MediaFrame(MediaFrame.MEDIATYPE_UNKNOWN, MediaFrame.MEDIASTATUS_STREAM_EOF, 0, null, false);
                }
                if (frame.timecode < session.startOffsetTicks && !frame.keyFrame) {
                    continue;
                }
                return new MediaFrame(frame.video ? MediaFrame.MEDIATYPE_VIDEO : MediaFrame.MEDIATYPE_AUDIO,
                        MediaFrame.MEDIASTATUS_OK, frame.timecode, frame.data, frame.keyFrame);
            }
        } catch (IOException e) {
            int status = session.cancelled ? MediaFrame.MEDIASTATUS_STREAM_EOF : MediaFrame.MEDIASTATUS_IO_ERROR;
            return new MediaFrame(MediaFrame.MEDIATYPE_UNKNOWN, status, 0, null, false);
        }
    }

    @Implementation
    protected int[] nativeGetVideoResolution(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        return source == null ? null : new int[]{source.video.width, source.video.height};
    }

    @Implementation
    protected byte[] nativeGetVideoConfigurationData(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        return source == null ? null : source.video.codecPrivate;
    }

    @Implementation
    protected byte[] nativeGetAudioConfigurationData(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        return source == null || source.audio == null ? null : source.audio.codecPrivate;
    }

    @Implementation
    protected String nativeGetAvResultCodeMessage(int code) {
        return messageFor(code);
    }

    @Implementation
    protected static String nativeGetAvResultCodeMessage(int code, long nativePtr) {
        return messageFor(code);
    }

    @Implementation
    protected void nativeCloseStream(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session != null) {
            closeInput(session);
        }
    }

    @Implementation
    protected int nativePauseStream(long nativePtr) {
        return SESSIONS.containsKey(nativePtr) ? 0 : -1;
    }

    @Implementation
    protected void nativeResumeStream(long nativePtr) { }

    @Implementation
    protected RtspStreamTimeInfo nativeGetVideoTimeBaseInfo(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session == null || session.source == null) {
            return null;
        }
        return new RtspStreamTimeInfo(session.timebaseNumerator, session.timebaseDenominator,
                session.source.creationTime());
    }

    @Implementation
    protected RtspStreamTimeInfo nativeGetAudioTimeBaseInfo(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session == null || session.source == null || session.source.audio == null) {
            return null;
        }
        return new RtspStreamTimeInfo(session.timebaseNumerator, session.timebaseDenominator, null);
    }

    /**
     * As the client calls it: the second argument is the transport, the third the output file,
     * the times are in seconds and the flag is the RTSP-authentication choice.
     */
    @Implementation
    protected int nativeExportClip(String url, String transport, String outputFile, long startSeconds,
                                   long lengthSeconds, boolean rtspAuthentication, String headers,
                                   long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session == null) {
            return AVERROR_EIO;
        }
        File target = new File(outputFile);
        try {
            URLConnection connection = connect(url, headers, null, false);
            session.input = connection.getInputStream();
            long total = connection.getContentLengthLong();
            long copied = 0;
            byte[] buffer = new byte[64 * 1024];
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = session.input.read(buffer)) > 0) {
                    if (session.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    copied += n;
                    if (total > 0) {
                        realClient.notifyProgress((double) copied / total);
                    }
                }
            }
            if (session.cancelled) {
                target.delete();
                return AVERROR_EXIT;
            }
            realClient.notifyProgress(1.0);
            return NativeRtspClient.SUCCESS;
        } catch (HttpStatusException e) {
            return e.code;
        } catch (IOException | IllegalArgumentException e) {
            target.delete();
            return session.cancelled ? AVERROR_EXIT : AVERROR_EIO;
        } finally {
            closeInput(session);
        }
    }

    @Implementation
    protected void nativeCancel(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        if (session != null) {
            session.cancelled = true;
            closeInput(session);
        }
    }

    @Implementation
    protected String nativeGetVideoCodecName(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        return source == null ? null : source.codecName();
    }

    @Implementation
    protected int nativeStreamHasAudio(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        return source != null && source.audio != null ? 1 : 0;
    }

    @Implementation
    protected int[] nativeGetAudioParameters(long nativePtr) {
        MatroskaSource source = source(nativePtr);
        if (source == null || source.audio == null) {
            return null;
        }
        return new int[]{(int) source.audio.samplingFrequency, source.audio.channels};
    }

    private static MatroskaSource source(long nativePtr) {
        Session session = SESSIONS.get(nativePtr);
        return session == null ? null : session.source;
    }

    private static InputStream open(String url, String headers, String caCertFile, boolean verifyCA)
            throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return connect(url, headers, caCertFile, verifyCA).getInputStream();
        }
        if (url.startsWith("file:")) {
            return new FileInputStream(new File(URI.create(url)));
        }
        if (url.contains("://")) {
            throw new IllegalArgumentException("Protocol not served by the stand-in: " + url);
        }
        return new FileInputStream(url);
    }

    private static URLConnection connect(String url, String headers, String caCertFile, boolean verifyCA)
            throws IOException {
        URL parsed = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) parsed.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        if (parsed.getUserInfo() != null) {
            String userInfo = URLDecoder.decode(parsed.getUserInfo().replace("+", "%2B"), "UTF-8");
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8)));
        }
        if (headers != null && !headers.isEmpty()) {
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        if (connection instanceof HttpsURLConnection) {
            configureTls((HttpsURLConnection) connection, caCertFile, verifyCA);
        }
        int status = connection.getResponseCode();
        // Only two codes come out of HTTP errors here: 401 and 403 give the permission code and
        // every other status from 400 up the not-found code, whereas ffmpeg's HTTP protocol gives
        // distinct codes for 400, 401, 403, 404, other 4xx and 5xx statuses.
        if (status == 401 || status == 403) {
            throw new HttpStatusException(AVERROR_EACCES);
        }
        if (status >= 400) {
            throw new HttpStatusException(AVERROR_HTTP_NOT_FOUND);
        }
        return connection;
    }

    private static void configureTls(HttpsURLConnection connection, String caCertFile, boolean verifyCA)
            throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            if (!verifyCA) {
                context.init(null, new TrustManager[]{new TrustAllManager()}, null);
                connection.setHostnameVerifier((host, sslSession) -> true);
            } else if (caCertFile != null) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                try (InputStream ca = new FileInputStream(caCertFile)) {
                    int i = 0;
                    for (java.security.cert.Certificate certificate
                            : CertificateFactory.getInstance("X.509").generateCertificates(ca)) {
                        store.setCertificateEntry("ca" + i++, certificate);
                    }
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                context.init(null, factory.getTrustManagers(), null);
                // The CA file is the server's pinned certificate; the native TLS checks the chain
                // against it and does not match the host name (servers are reached by address).
                connection.setHostnameVerifier((host, sslSession) -> true);
            } else {
                return;
            }
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void closeInput(Session session) {
        InputStream input = session.input;
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
                // closing only
            }
        }
        if (session.source != null) {
            session.source.close();
        }
    }

    private static String messageFor(int code) {
        switch (code) {
            case NativeRtspClient.SUCCESS:
                return "Success";
            case AVERROR_EIO:
                return "I/O error";
            case AVERROR_EACCES:
                return "Permission denied";
            case AVERROR_EXIT:
                return "Immediate exit requested";
            case AVERROR_INVALIDDATA:
                return "Invalid data found when processing input";
            case AVERROR_PROTOCOL_NOT_FOUND:
                return "Protocol not found";
            case AVERROR_HTTP_NOT_FOUND:
                return "Server returned 404 Not Found";
            default:
                return "Error number " + code + " occurred";
        }
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /** An HTTP error status, as the code the client gets. */
    private static final class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code) {
            super("HTTP error " + code);
            this.code = code;
        }
    }

    /** Used only when the request turns TLS verification off. */
    private static final class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) { }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) { }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
