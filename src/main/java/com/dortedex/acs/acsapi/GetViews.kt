/*
 * Fetches the list of views for a system from the ACS server and keeps one cached copy that all
 * instances share. call() returns the cached views when they belong to an equal system and are
 * under 15 minutes old. Otherwise it clears the cache, posts an empty JSON body with basic auth
 * headers, decodes the "Views" array and caches the result with the current time.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.System
import com.dortedex.acs.data.View
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.net.MalformedURLException
import java.util.concurrent.Callable
import kotlin.math.abs

class GetViews(jsonClient: JsonClient, system: System) : BaseAcsRequest(jsonClient, system), Callable<List<View>> {
    companion object {
        private const val API_URL_GET_VIEWS = "Acs/Api/ViewFacade/GetViews"
        /**
         * 15 * 60 * 1000 = 900,000 ms.
         */
        private const val CACHE_EXPIRATION_TIME = (15 * 60) * 1000L // 15 minutes in milliseconds
        val VIEWS_REQUIRE_API_VERSION = Version(2, 16)
        /**
         * Lives in the companion object, so every GetViews instance reads and writes the same
         * cache; it is created on first use.
         */
        private val currentSystemViews: ViewCache by lazy { ViewCache() }
        fun clearViewsCache() {
            currentSystemViews.clearCache()
        }
    }

    override fun call(): List<View> {
        AxisLog.d("Get views.")
        // The views may be cached
        return if (currentSystemViews.system == system && currentSystemViews.notExpired()) {
            AxisLog.d("Using cached views.")
            currentSystemViews.views
        } else {
            // Clearing before sending means that if the request or parsing throws, the cache stays
            // empty rather than holding another system's views.
            currentSystemViews.clearCache()
            val response = sendRequest(createRequest())
            val newViews = parseResponse(response)
            currentSystemViews.updateCache(system, newViews)
            newViews
        }
    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest =
            JsonRequest.createPostRequest(buildRequest(),
                    createUrl(API_URL_GET_VIEWS),
                    createHeaderPropertiesWithBasicAuth())

    /**
     * Parses the JSON response into view objects.
     * @param response The JSON response
     * @return the created views.
     */
    override fun parseResponse(response: JSONObject): List<View> {
        AxisLog.v("Views Response: $response")
        // Decodes the whole response through ViewsList, so only the top-level "Views" array is
        // read.
        return JsonSerializationHelper.json.decodeFromString(ViewsList.serializer(), response.toString()).views.toMutableList()
    }

    /**
     * Builds the JSONObject request to be used with the JsonClient.
     *
     * @return The JSONObject request for use with the JsonClient
     */
    private fun buildRequest(): JSONObject = JSONObject()

    /**
     * A timestamp of 0 marks an empty cache.
     */
    private data class ViewCache(var system: System? = null, var views: List<View> = emptyList(), private var timestamp: Long = 0) {
        fun clearCache() {
            this.system = null
            this.views = emptyList()
            this.timestamp = 0
        }

        // Example: stored at 1,000,000 and now 1,600,000 gives 600,000 < 900,000, so still valid.
        // After clearCache the difference equals the current time, so it counts as expired.
        fun notExpired(): Boolean =
                abs(java.lang.System.currentTimeMillis() - currentSystemViews.timestamp) < CACHE_EXPIRATION_TIME


        fun updateCache(newCachedSystem: System, viewsToCache: List<View>) {
            this.system = newCachedSystem
            this.views = viewsToCache
            this.timestamp = java.lang.System.currentTimeMillis()
        }
    }

    @Serializable
    data class ViewsList(@SerialName("Views") val views: List<View>)
}
