/*
 * Keeps the local list of remote systems in step with the VMS API. execute fetches the
 * organizations, then getServers starts one job per organization to fetch its servers, and each
 * job merges its results into the database through updateOrInsert. Once every job has finished,
 * the collected servers are passed to removeRemoteSystemsNotIn. That step runs in a coroutine
 * started separately, so execute reports success without waiting for the deletions.
 */
package com.dortedex.acs.remote

import com.dortedex.acs.database.DataCleaner
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.vmsapi.Organization
import com.dortedex.acs.vmsapi.VmsApiOrganizationClient
import com.dortedex.acs.vmsapi.VmsApiServersClient
import com.dortedex.acs.vmsapi.VmsRemoteSystemInfo
import com.dortedex.acs.vmsapi.addRemoteInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import com.dortedex.model.valueobject.ResponseError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class VmsRemoteSystemSyncModel(
    private val systemDao: SystemInfoDao = AcsRoomDatabase.getInstance().systemInfoDao(),
    private val organizationClient: VmsApiOrganizationClient = VmsApiOrganizationClient(),
    private val serversClient: VmsApiServersClient = VmsApiServersClient(),
) : BaseRequestModel {

    companion object {
        /**
         * These are the only values execute returns. Only UNAUTHORIZED is separated out from the
         * other failures.
         */
        const val REQUEST_STATUS_OK = 1
        const val REQUEST_STATUS_FAILED_DEFAULT = 2
        const val REQUEST_STATUS_FAILED_UNAUTHORIZED = 3
    }

    // Server requests per organization run one at a time.
    private val serverFetchingScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    // Set when any organization's server request fails during the latest getServers call.
    private var serverFetchFailed = false

    /**
     * Any exception thrown while fetching or merging is caught below and mapped to
     * REQUEST_STATUS_FAILED_DEFAULT, so callers only ever see a status code.
     */
    override suspend fun execute(): Int = withContext(Dispatchers.IO) {
        AxisLog.d("Starting to get organizations.")
        try {
            when (val organizations = organizationClient.getOrganizations()) {
                is IOResult.Success -> {
                    AxisLog.d("Organizations: ${organizations.value}")
                    val servers = getServers(organizations.value)
                    AxisLog.d("Server count: ${servers.size}")
                    // This new scope is not tied to the caller, so the deletion can still be
                    // running or can fail after REQUEST_STATUS_OK has been returned.
                    if (!serverFetchFailed) CoroutineScope(Dispatchers.IO).launch { removeRemoteSystemsNotIn(servers) }
                    return@withContext REQUEST_STATUS_OK
                }
                is IOResult.Error -> {
                    AxisLog.e("Failed to get organizations: ${organizations.value}")
                    if (organizations.value is ResponseError.Unauthorized) {
                        return@withContext REQUEST_STATUS_FAILED_UNAUTHORIZED
                    }
                    return@withContext REQUEST_STATUS_FAILED_DEFAULT
                }
            }
        } catch (e: Exception) {
            AxisLog.e("Failed with VMS API request.", e)
            return@withContext REQUEST_STATUS_FAILED_DEFAULT
        }
    }

    private suspend fun getServers(organizations: List<Organization>): List<VmsRemoteSystemInfo> {
        val allServers = mutableListOf<VmsRemoteSystemInfo>()
        val requests = mutableListOf<Job>()
        serverFetchFailed = false
        // An organization that returns no servers adds no target ids to allServers. Its systems
        // already stored locally will therefore be deleted in the removal step. A failed request
        // makes execute skip the removal step.
        organizations.forEach { organization ->
            requests.add(
                serverFetchingScope.launch {
                    AxisLog.d("Getting servers for organization: ${organization.organizationName}, ${organization.organizationId}")
                    when (val servers = serversClient.getCameraStationServers(organization.organizationId)) {
                        is IOResult.Success -> {
                            if (servers.value.isEmpty()) {
                                return@launch
                            }
                            updateOrInsert(servers.value)
                            // Several jobs append to allServers, but the scope's parallelism of
                            // one keeps their appends from overlapping.
                            allServers.addAll(servers.value)
                            AxisLog.d("Server list in ${organization.organizationName}:\n${servers.value.joinToString("\n")}")
                        }
                        is IOResult.Error -> {
                            serverFetchFailed = true
                            AxisLog.e("Failed to get server list for '${organization.organizationName}': ${servers.value}")
                        }
                    }
                }
            )
            // The 50 ms pause staggers the launches. For example, four organizations add about 200
            // ms before joinAll is reached.
            delay(50)
        }
        // Because the scope uses a SupervisorJob, one job that throws does not cancel the others,
        // and joinAll waits for all of them.
        requests.joinAll()
        return allServers
    }

    /**
     * Existing remote rows are read once per call and matched by targetId. A match is merged with
     * addRemoteInfo, and anything unmatched becomes a new entity. runBlocking holds the calling
     * job until every insert has finished.
     */
    private fun updateOrInsert(syncedSystems: List<VmsRemoteSystemInfo>) = runBlocking(Dispatchers.IO) {
        val existing = systemDao.getAllRemote().first()
        syncedSystems.forEach { syncedInfo ->
            existing.find { it.targetId == syncedInfo.targetId }
                ?.let { it ->
                    systemDao.insert(it.addRemoteInfo(syncedInfo))
                } ?: systemDao.insert(syncedInfo.toSystemInfoEntity())
        }
    }

    private suspend fun removeRemoteSystemsNotIn(usedSystems: List<VmsRemoteSystemInfo>) = withContext(Dispatchers.IO) {
        val usedTargetIds = usedSystems.map { it.targetId }
        // For example, if the local targets are A, B and C and the fetched ones are A and C, only
        // B is selected here.
        val oldSystems = systemDao.getAllRemote().first().filter { it.targetId != null && !usedTargetIds.contains(it.targetId) }
        if (oldSystems.isEmpty()) {
            return@withContext
        }
        // Rows with a null targetId are not selected above, so every row deleted here is also the
        // one passed to DataCleaner on the next line.
        systemDao.deleteRemoteByTargetId(oldSystems.mapNotNull { it.targetId })
        DataCleaner.cleanUpDataForSystems(oldSystems.map { it.databaseId })
    }
}
