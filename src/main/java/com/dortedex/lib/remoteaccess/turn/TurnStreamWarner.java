/*
 * Shows a one-time warning once a stream has been carried over a TURN relay for a set time.
 * prepareForStream picks the stream path to watch and clears all state. After that, TURN
 * connections for that path count up and any disconnect for the path counts down. The first
 * counted connection posts a delayed runnable on the main looper, and a return to zero cancels it.
 * If the delay runs out, the listener is called on the main thread.
 */
package com.dortedex.lib.remoteaccess.turn;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

public class TurnStreamWarner implements LocalProxy.DataChannelListener {
    private static final int NO_DATA_CHANNELS_CONNECTED = 0;
    private static final int ONE_DATA_CHANNEL_CONNECTED = 1;
    private static final String STREAMING_URL_IDENTIFIER = "/axis-media/";
    /**
     * Placeholder kept in requestUrl until prepareForStream stores a real path; event URIs are
     * compared with it by exact string equality.
     */
    private static final String REQUEST_URL_UNINITIALIZED = "UNINITIALIZED";

    private final TurnStreamWarningListener listener;
    private final long timeUntilWarning;
    /**
     * Bound to the main looper, so the warning runnable and the listener callback run on the main
     * thread, whatever thread reports channel events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable turnStreamWarningRunnable = new Runnable() {
        @Override
        public void run() {
            AxisLog.v("Run turn warning runnable that shows the stream warning.");
            handler.removeCallbacks(this);

            if (listener != null) {
                listener.onTurnStreamWarning();
            }
        }
    };

    /**
     * Counted channels for the current path; it never drops below zero because disconnects are
     * ignored once it is zero.
     */
    private int rtspDataChannelCounter;
    private String requestUrl = REQUEST_URL_UNINITIALIZED;

    public TurnStreamWarner(long timeUntilWarning, TurnStreamWarningListener listener) {
        this.timeUntilWarning = timeUntilWarning;
        this.listener = listener;
    }

    @Override
    public void onDataChannelConnected(DataChannel.ConnectionType connectionType, Uri url) {
        synchronized (this) {
            AxisLog.v("Data channel connected with type: " + connectionType + " for URI: " + url);
            if (!requestUrl.equals(url.toString()) || connectionType != DataChannel.ConnectionType.TURN) {
                return;
            }

            // Only the first TURN channel for the stream starts the warning timer.
            if (rtspDataChannelCounter < ONE_DATA_CHANNEL_CONNECTED) {
                AxisLog.v("Post delay the turn stream warning runnable");
                handler.postDelayed(turnStreamWarningRunnable, timeUntilWarning);
            }

            rtspDataChannelCounter++;
            AxisLog.v("Number of RTSP data channels after connected: " + rtspDataChannelCounter);
        }
    }

    @Override
    public void onDataChannelDisconnected(Uri url) {
        synchronized (this) {
            AxisLog.v("Data channel disconnected for URI: " + url);
            // Disconnects carry no connection type, so any disconnect for the watched path counts
            // down, and the zero check stops the count from going negative.
            if (!requestUrl.equals(url.toString())
                    || rtspDataChannelCounter == NO_DATA_CHANNELS_CONNECTED) {
                return;
            }
            rtspDataChannelCounter--;
            AxisLog.v("Number of RTSP data channels after disconnected: " + rtspDataChannelCounter);
            if (rtspDataChannelCounter == NO_DATA_CHANNELS_CONNECTED) {
                AxisLog.v("Stop the turn stream warning runnable");
                handler.removeCallbacks(turnStreamWarningRunnable);
            }
        }
    }

    public synchronized void prepareForStream(String requestUrl) {
        this.requestUrl = stripDestinationFromUrl(requestUrl);
        reset();
    }

    public synchronized void abort() {
        reset();
    }

    private void reset() {
        handler.removeCallbacks(turnStreamWarningRunnable);
        rtspDataChannelCounter = 0;
    }

    private synchronized String stripDestinationFromUrl(String requestUrl) {
        // Keeps the path from the first "/axis-media/" onward, dropping scheme and host; a URL
        // without that marker is kept whole and then matches only event URIs with the full URL.
        int streamingUrlStart = requestUrl.indexOf(STREAMING_URL_IDENTIFIER);
        if (streamingUrlStart < 0) {
            return requestUrl;
        }
        return requestUrl.substring(streamingUrlStart, requestUrl.length());
    }

    /**
     * Interface definition for a callback to be invoked when the turn stream warning should be shown.
     */
    public interface TurnStreamWarningListener {

        /**
         * Called when the stream has been sent over TURN for the configured time.
         */
        void onTurnStreamWarning();
    }
}
