package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

/** Receives the TURN credentials handed out for a device. */
public interface TurnCredentialsListener {
    void onGetCredentialsDone(TurnCredentials result);
}
