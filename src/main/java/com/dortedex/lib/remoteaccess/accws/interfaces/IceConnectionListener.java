package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.turn.DataChannel;

/** Told when a data channel to the device is connected, or that connecting failed. */
public interface IceConnectionListener {
    void onDataChannelConnected(DataChannel dataChannel);

    void onError();
}
