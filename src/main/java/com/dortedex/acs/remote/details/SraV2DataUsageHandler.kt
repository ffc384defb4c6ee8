/*
 * Keeps an in-memory cache of data usage per organization, refreshed from the data usage service
 * when an entry is missing or older than an hour. getDataUsage checks freshness, fetches on the IO
 * dispatcher when needed, stores only successful results, then reads back through a view that can
 * apply debug fakes. isSraV2LimitReached reads that same view without fetching, so it returns
 * false until getDataUsage has filled the entry.
 */
package com.dortedex.acs.remote.details

import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acx.ACXArn
import com.dortedex.acx.datausage.api.DataUsageService
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SraV2DataUsageHandler {

    /**
     * 3,600,000 ms, the age at which a cached entry is refetched.
     */
    private const val UPDATE_FREQUENCY_MILLIS = 1000L * 60 * 60 // 60 Minutes

    internal val dataUsageService = DataUsageService()
    /**
     * Holds only real server values; faked copies are never written back here.
     */
    private val rawUsageByOrg: MutableMap<String, DataUsage> = mutableMapOf()

    /**
     * Returns a map where the key is organization ID and the value is data usage.
     * Wether debug flag "shouldFake..." is true, this method will return spoofed values of rawUsageByOrg.
     */
    private val usageByOrgWithFakedLimit: Map<String, DataUsage>
        get() {
            // Flags are read on every access, so toggling them takes effect on the next read
            // without a refetch.
            val shouldFakeDataLimitReached = DebugPrefsHelper.shouldFakeSraV2DataLimitReached()
            val shouldFakeDataExceeding = DebugPrefsHelper.shouldFakeSraV2DataExceeding()
            return if (shouldFakeDataLimitReached || shouldFakeDataExceeding) {
                // Example: limit 100, usage 30 with the exceeding flag gives usage 130; the
                // limit-reached flag forces limitReached true, otherwise the server value stays.
                rawUsageByOrg.map { (orgId, usage) ->
                    orgId to usage.copy(
                        usage = if (shouldFakeDataExceeding) usage.limit + usage.usage else usage.usage,
                        limitReached = true.takeIf { shouldFakeDataLimitReached } ?: usage.limitReached,
                    )
                }.toMap()
            } else {
                // With no flags set the live mutable map itself is returned.
                rawUsageByOrg
            }
        }

    private fun isStale(dataUsage: DataUsage?): Boolean {
        // Fetched at 0, the entry is still fresh at 3,600,000 and stale at 3,600,001.
        return dataUsage == null || (dataUsage.fetchedAtMillis + UPDATE_FREQUENCY_MILLIS < System.currentTimeMillis())
    }

    /**
     * Get data usage for SRA v2 from cache if present. Otherwise request it from the API.
     */
    suspend fun getDataUsage(organizationId: String): DataUsage? {
        val cachedDataUsage: DataUsage? = rawUsageByOrg[organizationId]
        if (isStale(cachedDataUsage).not()) {
            AxisLog.d("Found cached data usage: $cachedDataUsage")
            // Reads through the faked view rather than returning cachedDataUsage so debug
            // overrides apply.
            return usageByOrgWithFakedLimit[organizationId]
        }
        val fetchedFromRemote = getDataUsageRemote(organizationId)
        // On failure the old stale entry stays, so the result is that stale value, or null if
        // never fetched.
        if (fetchedFromRemote != null) {
            rawUsageByOrg[organizationId] = fetchedFromRemote
        }
        return usageByOrgWithFakedLimit[organizationId]
    }

    /**
     * Get data usage for SRA v2 from the api
     */
    private suspend fun getDataUsageRemote(organizationId: String): DataUsage? {
        val result = withContext(Dispatchers.IO) {
            AxisLog.d("Starting to get SRA v2 data usage info")
            val organizationArn = ACXArn.Organization(organizationId)
            // The network call runs on the IO dispatcher; the caller resumes on its own context
            // afterwards.
            dataUsageService.getDataUsage(organizationArn)
        }
        return when (result) {
            is IOResult.Success -> {
                AxisLog.d("Successfully retrieved SRA v2 subscription info: ${result.value}")
                // fetchedAtMillis uses the local clock at response time and drives isStale;
                // updatedAtMillis is copied from the server.
                DataUsage(
                    limit = result.value.limit,
                    usage = result.value.usage,
                    limitReached = result.value.limitReached,
                    updatedAtMillis = result.value.updatedAtMillis,
                    fetchedAtMillis = System.currentTimeMillis(),
                )
            }
            is IOResult.Error -> {
                AxisLog.e("Failed with SRA v2 subscription request")
                // Null tells getDataUsage to leave the cache untouched.
                null
            }
        }
    }

    /**
     * True if the cached data usage of the system's organization has reached its limit.
     */
    fun SystemInfo.isSraV2LimitReached(): Boolean {
        val organizationId = organizationId ?: return false
        // Consults only the cached view, with no fetch or staleness check, so an old entry still
        // counts.
        return usageByOrgWithFakedLimit[organizationId]?.limitReached == true
    }

}
