/*
 * Fetches a streamed file by its URI and returns the raw response body for the caller to read.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody

class StreamingAcsApiRepository (
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope
): AcsApiRepository(externalScope) {

    suspend fun getExportMp4File(fileUri: String): ResponseBody {
        // Goes straight to the data source, without the call wrapper the other repositories use.
        return acsApiDataSource.getStreamingFile(fileUri)
    }

}
