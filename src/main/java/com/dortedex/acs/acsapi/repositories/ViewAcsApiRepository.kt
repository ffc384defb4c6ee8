package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.model.views.ViewMapper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.View
import kotlinx.coroutines.CoroutineScope

/**
 * Reads a system's views (folders, split views, cameras, web pages). The last list read for each
 * system is kept, so a screen that only needs to resolve views can take it from there.
 */
class ViewAcsApiRepository(
    private val system: SystemInfo,
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope,
) : AcsApiRepository(externalScope) {

    enum class CacheUsePolicy {
        /** Use the list read last for this system; read from the server only if there is none. */
        CACHE,
        /** Always read from the server. */
        NO_CACHE
    }

    suspend fun getViews(cacheUsePolicy: CacheUsePolicy = CacheUsePolicy.NO_CACHE): List<View> {
        if (cacheUsePolicy == CacheUsePolicy.CACHE) {
            cache[system.databaseId]?.let { return it }
        }
        val views = ViewMapper().mapFromViewsModel(call { acsApiDataSource.getViews() })
        cache[system.databaseId] = views
        return views
    }

    private companion object {
        val cache = java.util.concurrent.ConcurrentHashMap<Long, List<View>>()
    }
}
