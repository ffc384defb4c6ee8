package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

/**
 * Fetches the blob in the app's own way instead of from the cloud web service; exactly one of the
 * two listeners is called.
 */
public interface BlobProvider {
    void fetchBlobAsync(GetBlobListener getBlobListener, ErrorListener errorListener);
}
