/*
 * Fetches site resources from a list of relay hosts, trying one host at a time until one answers.
 * getAccWsResources picks the development or production list and copies it.
 * getAccWsResourcesIterated then removes the first host and asks the client for resources. On one
 * of the listed connection or server errors it recurses while hasMoreHosts reports hosts remain. A
 * successful result's host URLs are stored in SiteResourcesUrlHolder before it is returned.
 */
package com.dortedex.acs.remote

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.AccWsBadRequestException
import com.dortedex.lib.remoteaccess.accws.AccWsClient
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException
import com.dortedex.lib.remoteaccess.accws.AccWsServerResponseException
import com.dortedex.lib.remoteaccess.accws.AccWsUnauthorizedException
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import java.net.MalformedURLException

class GetUrlResourcesModel(private val isDevelopmentServerUsed: Boolean) {

    companion object {
        private val ACC_WS_HOSTS_PRODUCTION: MutableList<String> = mutableListOf(
            "https://relay01.service.example", "https://relay02.service.example", "https://relay03.service.example"
        )
        private val ACC_WS_HOSTS_DEVELOPMENT: MutableList<String> = mutableListOf("https://relay-dev.service.example")
    }

    private val accWsClient = AccWsClient()

    fun getAccWsResources() : AccWsSiteResources? {
        AxisLog.d("Starting acc ws resources request.")

        val hosts = if (isDevelopmentServerUsed) { ACC_WS_HOSTS_DEVELOPMENT } else { ACC_WS_HOSTS_PRODUCTION}
        // The copy matters because the recursion removes hosts from the list it is given, and
        // removing from the companion list would shrink it for every later call.
        val accWsHosts = ArrayList(hosts)
        return getAccWsResourcesIterated(accWsHosts)
    }

    private fun getAccWsResourcesIterated(accWsHosts: MutableList<String>) : AccWsSiteResources? {
        var accWsResources : AccWsSiteResources? = null
        try {
            AxisLog.d("Trying to fetch acc ws resource urls.")

            // Each attempt consumes the head of the list, so with three production hosts the third
            // failure leaves the list empty and ends the search.
            val siteResources = accWsClient.getSiteResources(accWsHosts.removeAt(0))
            SiteResourcesUrlHolder.setUrls(siteResources.accWsHost, siteResources.getoAuthHost())
            accWsResources = siteResources
        } catch (e : Exception) {
            // Connection and server errors move on to the next host, if any is left
            if (e is MalformedURLException || e is AccWsNoContactException || e is AccWsServerResponseException ||
                e is AccWsUnauthorizedException || e is AccWsBadRequestException) {
                // Only the exception types checked above lead to a retry; any other exception is
                // logged once and ends the search.
                if (hasMoreHosts(accWsHosts)) {
                    return getAccWsResourcesIterated(accWsHosts)
                }
            } else AxisLog.e("Failed to fetch acc ws resource urls: ${e.message}")
        }

        // Null when every tried host failed or an unlisted exception occurred.
        return accWsResources
    }

    private fun hasMoreHosts(accWsHosts: List<String>) : Boolean {
        return if (accWsHosts.isNotEmpty()) {
            AxisLog.w("Failed to fetch acc ws resource urls, trying next host.")
            true
        } else {
            AxisLog.e("Failed to fetch acc ws resource urls, all hosts have been tested.")
            false
        }
    }
}
