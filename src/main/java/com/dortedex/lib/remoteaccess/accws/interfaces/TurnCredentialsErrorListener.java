package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;

/** Told why the TURN credentials could not be fetched. */
public interface TurnCredentialsErrorListener {
    void onGetCredentialsFailed(AccWsErrorData accWsErrorData);
}
