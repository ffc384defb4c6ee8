package com.dortedex.lib.remoteaccess.turn;

/**
 * A thread that runs a life support check on a data channel.
 */
public class CleanThread extends Thread {

    private RemoteAccessClient remoteAccessClient;
    private DataChannel dataChannel;

    public CleanThread(DataChannel dataChannel, RemoteAccessClient remoteAccessClient) {
        this.dataChannel = dataChannel;
        this.remoteAccessClient = remoteAccessClient;
        setName("CleanThread");
    }

    @Override
    public void run() {
        // Passes the client along. The boolean result of the check is ignored here.
        new DataChannelLifeSupport().checkDataChannel(dataChannel,remoteAccessClient);
    }
}
