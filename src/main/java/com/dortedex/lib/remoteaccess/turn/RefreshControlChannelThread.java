package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import org.ice4j.StunException;
import org.ice4j.message.Response;

/**
 * Keeps the TURN allocation of a control channel alive: sends a Refresh request at a fixed
 * interval, well inside the relay's default allocation lifetime of ten minutes, until shut down or
 * until a refresh fails.
 */
class RefreshControlChannelThread extends Thread {
    static final long REFRESH_INTERVAL_MILLIS = 4 * 60 * 1000;

    private final IntegrityData integrityData;
    private final ControlChannel controlChannel;
    private volatile boolean running = true;

    RefreshControlChannelThread(IntegrityData integrityData, ControlChannel controlChannel) {
        this.integrityData = integrityData;
        this.controlChannel = controlChannel;
        setName("RefreshControlChannelThread");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(REFRESH_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
            if (!running) {
                break;
            }
            try {
                Response response = controlChannel.sendTurnMessage(
                        RequestHelper.createRefreshRequest(integrityData));
                if (response.isErrorResponse()) {
                    AxisLog.e("Refresh of control channel rejected: " + response);
                    break;
                }
                AxisLog.v("Control channel refreshed.");
            } catch (StunException e) {
                AxisLog.e("Refresh of control channel failed: " + e.getMessage());
                break;
            }
        }
    }

    void shutdown() {
        running = false;
        interrupt();
    }
}
