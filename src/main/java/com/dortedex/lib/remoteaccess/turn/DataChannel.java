package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.TimeoutTask;

import java.io.IOException;
import java.net.Socket;

import org.ice4j.StunException;

/**
 * A connection to the device that is either relayed through the TURN server or direct (P2P). It
 * owns its control channel, so closing it also closes that channel and stops the heartbeat timer.
 */
public class DataChannel extends Channel {

    /**
     * The maximum amount of time that a read() call on an InputStream associated with
     * the ACAP socket will block.
     * This value defines the limit for when a device where some problem makes it stop responding
     * for some reason.
     */
    private static final int DEFAULT_ACAP_READ_TIMEOUT_MILLIS = 1200000; // 20min

    private ConnectionType connectionType;

    /**
     * The control channel connection id that is responsible for this data channel.
     */
    private Channel controlChannel;

    /**
     * Set when the object is built, so a channel that is never refreshed counts as last used at
     * its creation.
     */
    private long lastUsedTime = System.currentTimeMillis();
    private TimeoutTask heartbeatTask;
    private HeartbeatListener heartbeatListener;
    /**
     * Guards heartbeatTask and heartbeatListener. The timer callback takes the same lock, so a
     * stop cannot interleave with a heartbeat request.
     */
    private final Object heartbeatLock = new Object();

    public interface HeartbeatListener {
        void requestHeartbeat(int connectionId);
    }

    public enum Status {
        DIRTY, BROKEN, OK
    }

    public enum ConnectionType {
        TURN, P2P
    }

    public DataChannel(String address, int port, ConnectionType connectionType) {
        super(address, port);
        this.connectionType = connectionType;
    }

    /**
     * Address and port come from the socket's remote end. A failure in setSocket reaches the
     * caller as StunException.
     */
    public DataChannel(Socket socket, ConnectionType connectionType) throws StunException {
        this(socket.getInetAddress().getHostAddress(), socket.getPort(), connectionType);
        setSocket(socket);
    }

    public void setTlsSocket(Socket socket) throws StunException {
        try {
            // The read timeout is set before the streams are created, so every later read on this
            // socket blocks for at most 20 minutes.
            socket.setSoTimeout(DEFAULT_ACAP_READ_TIMEOUT_MILLIS);
            // The field is replaced before setupStreams runs, so if stream setup fails the channel
            // already holds the new socket.
            this.socket = socket;
            setupStreams();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public void setControlChannel(Channel channel) {
        this.controlChannel = channel;
    }

    @Override
    public void close() {
        AxisLog.d("Close DataChannel [" + getFormattedId() + "]");
        super.close();

        // For a P2P channel the control channel is the binding channel, and for a relayed channel
        // it is the TURN control channel; both close together with this channel.
        if (controlChannel != null) {
            controlChannel.close();
        }

        stopHeartbeatTask();
    }

    public void refresh() {
        lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Get the timestamp when this data channel was last utilized.
     *
     * @return Time in milliseconds.
     */
    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void replaceSocket(Socket socket) throws StunException {
        Socket previousSocket = this.socket;
        try {
            // Keeps the previous socket when the new one cannot be set. Only a failure of the
            // restore itself reaches the caller.
            setSocket(socket);
        } catch (StunException e) {
            // Restore previous socket
            setSocket(previousSocket);
        }
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public Channel getControlChannel() {
        return controlChannel;
    }

    public String getFormattedId() {
        String controlChannelId = "none";

        if (controlChannel != null) {
            controlChannelId = "" + controlChannel.getId();
        }

        // The result starts with a space because it is appended to log text, e.g. " (DC:5
        // CC:none)".
        return " (DC:" + getId() + " CC:" + controlChannelId + ")";
    }

    /************************************************************************************
     *
     * Heartbeat
     *
     ************************************************************************************/

    void startHeartbeatTimer(int timeoutMillis, HeartbeatListener heartbeatListener) {
        synchronized (heartbeatLock) {
            AxisLog.v("Heartbeat setup for " + getFormattedId());
            stopHeartbeatTask();
            // Replaces the listener and creates a new task; timeoutMillis is passed to
            // TimeoutTask unchanged.
            this.heartbeatListener = heartbeatListener;
            setupHeartbeatTask(timeoutMillis);
        }
    }

    /**
     * Can be called more than once. Clearing the listener makes a callback that is already waiting
     * on the lock skip its request.
     */
    void stopHeartbeatTask() {
        synchronized (heartbeatLock) {
            if (heartbeatTask != null) {
                AxisLog.v("Heartbeats stopped for " + getFormattedId());
                heartbeatTask.stop();
                heartbeatTask = null;
            }

            if (heartbeatListener != null) {
                heartbeatListener = null;
            }
        }
    }

    /**
     * Setup heart beat timer task that will periodically send requests for "heart beats" to keep
     * the connection alive.
     *
     * @param inputStreamReadTimeoutMillis How long to wait before sending request for heartbeat
     *                                     without any messages received.
     */
    private void setupHeartbeatTask(int inputStreamReadTimeoutMillis) {
        // Without a listener no task is created, so no heartbeat is ever requested.
        if (heartbeatListener != null) {
            heartbeatTask = new TimeoutTask("HeartbeatTask", new Runnable() {
                @Override
                public void run() {
                    synchronized (heartbeatLock) {
                        // Checked again under the lock because stopHeartbeatTask may have run
                        // between the timeout firing and this callback.
                        if (heartbeatListener != null) {
                            AxisLog.d("Request heartbeat for " + getFormattedId());
                            heartbeatListener.requestHeartbeat(getId());
                        }
                    }
                }
            }, inputStreamReadTimeoutMillis);
            heartbeatTask.start();
        }
    }
}
