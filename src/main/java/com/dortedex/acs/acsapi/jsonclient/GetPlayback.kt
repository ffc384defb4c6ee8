/*
 * Builds a GET request for the path given at construction, with basic-auth headers from
 * BaseAcsRequest, and sends it through the inherited sendRequest together with a download path.
 * Callers use executePlaybackDownloadRequest; createRequest is the override that supplies the
 * request it sends.
 */
package com.dortedex.acs.acsapi.jsonclient

import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCancelException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.data.SystemInfo

import java.net.MalformedURLException

internal class GetPlayback(jsonClient: JsonClient?, system: SystemInfo?,
                      private val apiUrlPath: String) : BaseAcsRequest(jsonClient, system) {

    @Throws(AcsBadRequestException::class, AcsCancelException::class, AcsCertificateException::class,
            AcsNoContactException::class, AcsUnauthorizedException::class, AcsWrongPortException::class,
            MalformedURLException::class)
    fun executePlaybackDownloadRequest(downloadPath: String) {
        // A new request is built on each call, so headers are created afresh every time; all the
        // listed ACS exceptions reach the caller unhandled.
        sendRequest(createRequest(), downloadPath)
    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest {
        return JsonRequest.createGetRequest(createUrl(apiUrlPath), createHeaderPropertiesWithBasicAuth())
    }
}
