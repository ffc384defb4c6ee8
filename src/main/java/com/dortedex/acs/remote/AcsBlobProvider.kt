/*
 * Runs a remote system sync on the IO dispatcher and reports the result on the main dispatcher. A
 * status equal to RemoteSystemSyncModel.REQUEST_STATUS_OK calls the blob listener, and any other
 * status calls the error listener. Each fetch builds a fresh sync model from the stored OAuth
 * helper and server flag.
 */
package com.dortedex.acs.remote

import com.dortedex.lib.remoteaccess.accws.interfaces.BlobProvider
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.async.ErrorListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AcsBlobProvider(
    private val oAuthHeaderHelper: OauthHeaderHelper,
    private val isDevelopmentServerUsed: Boolean
) :
    BlobProvider {
    override fun fetchBlobAsync(getBlobListener: GetBlobListener, errorListener: ErrorListener) {
        // A new scope is created for each call and not kept, so a running fetch cannot be
        // cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            val model = RemoteSystemSyncModel(oAuthHeaderHelper, isDevelopmentServerUsed)
            val statusCode = model.execute()
            reportStatus(statusCode, getBlobListener, errorListener)
        }
    }

    private fun reportStatus(
        statusCode: Int,
        blobProviderListener: GetBlobListener,
        errorListener: ErrorListener
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Status code 1 means the sync succeeded.
            if (statusCode == RemoteSystemSyncModel.REQUEST_STATUS_OK) {
                blobProviderListener.onGetBlobDone()
            } else {
                errorListener.onError()
            }
        }
    }
}
