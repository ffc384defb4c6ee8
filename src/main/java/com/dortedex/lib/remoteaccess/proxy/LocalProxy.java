package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;
import com.dortedex.lib.security.crypto.CryptoHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Local proxy listening on the loopback address.
 * Every accepted client connection is handled by its own {@link ClientThread}.
 * <p>
 * This is a singleton.
 */
public class LocalProxy extends Thread {
    /**
     * Port 0 lets the OS pick a free port. The real port is known only after bind and is published
     * in mappedPort.
     */
    private static final int PROXY_PORT_DYNAMIC = 0;
    public static final String PROXY_HOST = "127.0.0.1";
    private static final byte[] PROXY_HOST_ADDRESS = new byte[]{127, 0, 0, 1};

    // keep the Cancellation in the cache for up to 55 seconds
    private static final long CACHE_CLEANUP_TIMEOUT_MILLIS = 55_000L;

    private static LocalProxy instance;
    private static boolean isProxyThreadStarted = false;

    /**
     * Port requested at bind time. It is always PROXY_PORT_DYNAMIC, since init() is the only
     * caller of the constructor.
     */
    private static int proxyPort;
    /**
     * Stays 0 until run() has bound the listening socket, and goes back to 0 if binding or
     * accepting fails. Until then, no URL with an explicit port is treated as a proxy URL.
     */
    private static volatile int mappedPort = 0;

    private static final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor();
    private static final AtomicLong requestIdIndex = new AtomicLong(0L);
    /**
     * Each entry lives until its scheduled cleanup, 55 s after insertion, whether or not the
     * request has finished.
     */
    private static final ConcurrentHashMap<Long, TaskCancellation> cancellationCache = new ConcurrentHashMap<>();

    private static final int SALT_BYTE_LENGTH = 20;
    /**
     * Generated once per process. The hashed secret for a serial stays stable while the process
     * runs and changes after a restart. Package-private so code in this package can hash with the
     * same salt.
     */
    static final byte[] salt = CryptoHelper.pseudoRandom(SALT_BYTE_LENGTH);

    private LocalProxy(final int port) {
        proxyPort = port;
    }

    /**
     * Synchronized so concurrent callers cannot create two instances.
     */
    public synchronized static void init() {
        // Make sure LocalProxy only initializes the instance (once). Do not start the thread.
        if (instance == null) {
            AxisLog.d("Initiate LocalProxy on available port");
            instance = new LocalProxy(PROXY_PORT_DYNAMIC);
            instance.setName("LocalProxy");
        }
    }

    /**
     * A Thread may be started only once. The flag keeps a second call from throwing
     * IllegalThreadStateException.
     */
    public synchronized static void startIfNeeded() {
        if (isProxyThreadStarted && !instance.isAlive()) {
            // The previous proxy thread has ended; a new instance is needed to listen again.
            instance = null;
            isProxyThreadStarted = false;
        }
        init(); // Instantiate the local proxy (once)
        if (!isProxyThreadStarted) {
            AxisLog.d("Starting LocalProxy");
            instance.start();
            isProxyThreadStarted = true;
        }
    }

    /**
     * 0 means run() has not bound the socket yet, or binding failed.
     */
    public static int getMappedPort() {
        if (mappedPort == 0) {
            AxisLog.e("Mapped port is uninitialized, remoteaccess will not function properly for caller");
        }
        return mappedPort;
    }

    /**
     * If a url is configured to use the local proxy, a device secret, device serial number, and Cancellation claim token
     * will be added and a new Uri will be returned that contains these three compoenents.
     *
     * @param originalUrl           the original url that is to be used
     * @param serialNumber          the serial number of the requested device
     * @param requestCancelListener the cancel listener for the current http connection
     * @return a new url with the device secret, device serial number, and Cancellation claim token added if necessary; otherwise, the same url
     */
    public static synchronized Uri tryModifyUrl(String originalUrl, final String serialNumber, final TaskCancellation requestCancelListener) {
        AxisLog.v("Proxy URL before: " + removeCredentials(originalUrl));
        Uri url = Uri.parse(originalUrl);

        // Only URLs aimed exactly at the loopback host and the bound port are rewritten. All
        // others are returned unchanged.
        if (PROXY_HOST.equals(url.getHost()) && getMappedPort() == url.getPort()) {
            // Every rewrite issues a fresh request ID, even if called again for the same request.
            long requestId = configureRequestCleanup(requestCancelListener);

            String preHashedSecret = CryptoHelper.hash(serialNumber, salt);
            url = url.buildUpon()
                    .appendQueryParameter("X_AXIS_DEVICE_SECRET", preHashedSecret)
                    .appendQueryParameter("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber)
                    .appendQueryParameter("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId))
                    .build();
        }

        // the device secret is not written to the log
        AxisLog.v("Proxy URL after: " + removeCredentials(url.toString())
                .replaceAll("X_AXIS_DEVICE_SECRET=[^&]*", "X_AXIS_DEVICE_SECRET=<redacted>"));
        return url;
    }

    /**
     * Generates the proxy headers for a url that is configured to use the local proxy.
     *
     * @param originalUrl           the original url that is to be used
     * @param serialNumber          the serial number of the requested device
     * @param requestCancelListener the cancel listener for the current http connection
     * @return a map with entire keys and values that needs to be added as header.
     * Null if it is not a proxy request
     */
    public static Map<String, String> generateProxyHeaderMap(String originalUrl, final String serialNumber,
                                                             final TaskCancellation requestCancelListener) {
        Uri url = Uri.parse(originalUrl);
        // Null, not an empty map, signals that this is not a proxy request.
        Map<String, String> result = null;

        if (PROXY_HOST.equals(url.getHost()) && getMappedPort() == url.getPort()) {
            long requestId = configureRequestCleanup(requestCancelListener);

            String preHashedSecret = CryptoHelper.hash(serialNumber, salt);
            result = new HashMap<>();
            result.put("X_AXIS_DEVICE_SECRET", preHashedSecret);
            result.put("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber);
            result.put("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId));
        }
        return result;
    }

    /**
     * If the connection is configured to use the local proxy, a device secret, device serial number, and Cancellation
     * claim token will be set as request properties on the connection.
     *
     * @param connection            the original connection that is to be used
     * @param serialNumber          the serial number of the requested device
     * @param requestCancelListener the cancel listener for the current http connection
     */
    public static synchronized void configureProxyHeaders(final HttpURLConnection connection, final String serialNumber, final TaskCancellation requestCancelListener) {
        Uri url = Uri.parse(connection.getURL().toString());

        if (PROXY_HOST.equals(url.getHost()) && getMappedPort() == url.getPort()) {
            long requestId = configureRequestCleanup(requestCancelListener);

            String preHashedSecret = CryptoHelper.hash(serialNumber, salt);
            connection.setRequestProperty("X_AXIS_DEVICE_SECRET", preHashedSecret);
            connection.setRequestProperty("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber);
            connection.setRequestProperty("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId));
        }
    }

    @Override
    public void run() {
        AxisLog.d("Proxy thread started.");
        // Holds the most recently accepted client socket, not the listening socket.
        Socket clientSocket = null; // Use to identify the clients connections as separate sockets
        ServerSocket localServiceSocket = null;
        try {
            InetAddress addr = InetAddress.getByAddress(PROXY_HOST_ADDRESS);
            // Binding only to loopback keeps the proxy unreachable from other hosts. A backlog of
            // 0 means the implementation default.
            localServiceSocket = new ServerSocket(proxyPort, 0, addr);
            mappedPort = localServiceSocket.getLocalPort();
            AxisLog.d("Proxy now successfully listening for Connections on port: " + getMappedPort());

            // The loop ends only through an IOException, which also ends this thread.
            while (true) {
                // Wait for client connections
                clientSocket = localServiceSocket.accept();
                AxisLog.v("Client connected: " + clientSocket);
                ClientThread t = new ClientThread(clientSocket);
                t.setName("ClientThread");
                t.start(); // Let the client connection be handled asynchronously in another thread
            }
        } catch (IOException e) {
            RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics().logFailedToCreateSocket(e);
            AxisLog.e("Proxy failed to start server socket on port: " + getMappedPort(), e);
            // Reset after logging, so the log still shows the port that had been bound.
            mappedPort = 0;
        } finally {
            if (localServiceSocket != null) {
                try {
                    localServiceSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface DataChannelListener {
        void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri);
        void onDataChannelDisconnected(Uri uri);
    }
    /**
     * Copy-on-write lets listeners be added or removed while another thread iterates over them.
     */
    private static List<DataChannelListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerDataChannelListener(DataChannelListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDataChannelListener(DataChannelListener listener) {
        listeners.remove(listener);
    }

    synchronized static List<DataChannelListener> getDataChannelListeners() {
        // Read-only view backed by the live list, so later registrations show through.
        return Collections.unmodifiableList(listeners);
    }

    /**
     * Returns null if the ID was never issued or its entry was already removed by the 55 s
     * cleanup.
     */
    static synchronized TaskCancellation getCancellation(long requestId) {
        AxisLog.v("Getting cancellation for requestId=" + requestId);
        TaskCancellation requestCancel = cancellationCache.get(requestId);
        if (requestCancel == null) {
            AxisLog.e("Where is cancellation for requestId=" + requestId);
        }
        return requestCancel;
    }

    /**
     * @return the long request ID, used as key to the Cancellation cancellationCache
     */
    private static long configureRequestCleanup(final TaskCancellation requestCancelListener) {
        // Ensures the proxy thread is running before any request ID is handed out.
        startIfNeeded();
        // IDs start at 0. getAndIncrement keeps them unique across threads.
        long nextRequestId = requestIdIndex.getAndIncrement();

        AxisLog.v("Adding cancellation to cache key=" + nextRequestId);
        cancellationCache.put(nextRequestId, requestCancelListener);

        // Removal is scheduled unconditionally. A request still running after 55 s no longer finds
        // its cancellation.
        cleanupExecutor.schedule(cancellationCacheCleanupRunnable(nextRequestId),
                CACHE_CLEANUP_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        return nextRequestId;
    }

    private static Runnable cancellationCacheCleanupRunnable(final long requestId) {
        return new Runnable() {
            @Override
            public void run() {
                // Locks on the class so removal cannot interleave with the synchronized
                // getCancellation.
                synchronized (LocalProxy.class) {
                    AxisLog.v("Cleanup remove for requestId=" + requestId);
                    cancellationCache.remove(requestId);
                    AxisLog.v("Cancellation cache size=" + cancellationCache.size());
                }
            }
        };
    }

    private static String removeCredentials(String originalUrl) {
        return originalUrl.replaceAll("\\//.*?:.*?\\@", "//<redacted>:<redacted>@");
    }
}
