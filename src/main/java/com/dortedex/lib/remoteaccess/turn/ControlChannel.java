package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

/**
 * This is the control channel towards either the TURN-server or a remote device.
 */
public class ControlChannel extends Channel {

    /**
     * Null until startRefreshControlChannel is called.
     */
    private RefreshControlChannelThread refreshChannelThread;
    /**
     * Stored separately from the data handed to startRefreshControlChannel.
     */
    private IntegrityData integrityData;

    /**
     * @param serverAddressIn The control server(TURN-server) address
     * @param serverPortIn    The control server(TURN-server) port
     */
    public ControlChannel(String serverAddressIn, int serverPortIn) {
        super(serverAddressIn, serverPortIn);
        AxisLog.d("Controlchannel Created " + getFormattedId());
    }

    @Override
    public void close() {
        AxisLog.d("Close Controlchannel" + getFormattedId());
        // The refresh thread is stopped before the streams and socket are closed.
        if (refreshChannelThread != null) {
            refreshChannelThread.shutdown();
        }
        super.close();
    }

    /**
     * Starts a thread that sends refresh messages for the Control Channel.
     */
    public void startRefreshControlChannel(IntegrityData integrityData) {
        // A thread started earlier is shut down first, so close() only needs to stop the current one.
        if (refreshChannelThread != null) {
            refreshChannelThread.shutdown();
        }
        refreshChannelThread = new RefreshControlChannelThread(integrityData, this);
        refreshChannelThread.start();
        AxisLog.d("Refresh thread started." + getFormattedId());
    }

    public void setIntegrityData(IntegrityData integrityData) {
        this.integrityData = integrityData;
    }

    public IntegrityData getIntegrityData() {
        return this.integrityData;
    }

    private String getFormattedId() {
        // For example, id 3 gives "(CC:3)".
        return "(CC" + (":" + getId()) + ")";
    }


}
