package com.dortedex.lib.remoteaccess.accws.interfaces;

/** Told when the blob (client certificate and fingerprints) has been fetched and applied. */
public interface GetBlobListener {
    void onGetBlobDone();
}
