/*
 * Fetches one organization's camera station servers that have the SecureRemoteAccessV2 capability
 * and returns them as CameraStationInventory values inside an IOResult. A client scoped to the
 * organization runs the query. GraphQL errors, a missing data payload or an ApolloException end
 * the call as IOResult.Error. Otherwise each station is mapped, and stations with an unknown
 * server type are dropped.
 */
package com.dortedex.vmsapi.camerastationservers.api

import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import com.dortedex.apollo.toApiError
import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import com.dortedex.model.valueobject.ResponseError
import com.dortedex.vmsapi.api.GetCameraStationsInOrganizationQuery
import com.dortedex.vmsapi.api.type.CameraStationFilterInput
import com.dortedex.vmsapi.api.type.CapabilityItemId
import com.dortedex.vmsapi.apollo.VmsApiApolloClientFactory
import com.dortedex.vmsapi.camerastationservers.model.AcsServerType
import com.dortedex.vmsapi.camerastationservers.model.CameraStationInventory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Service for fetching camera station servers.
 */
class CameraStationServersService(
    private val clientFactory: VmsApiApolloClientFactory = VmsApiApolloClientFactory.instance,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * A new client is created on every call, so the organization header always matches the
     * organizationId being queried.
     */
    suspend fun getCameraStationServers(organizationId: String): IOResult<ResponseError, List<CameraStationInventory>> {
        val nodeScope = VmsApiApolloClientFactory.NodeScope(organizationId)
        val client = clientFactory.create(nodeScope)
        val data = try {
            val result = withContext(ioDispatcher) {
                // The capability filter restricts the result to stations reporting
                // SecureRemoteAccessV2.
                client.query(
                    GetCameraStationsInOrganizationQuery(
                        organizationId,
                        filter = Optional.present(
                            CameraStationFilterInput(
                                capabilityIds = Optional.present(
                                    listOf(
                                        CapabilityItemId.SecureRemoteAccessV2
                                    )
                                )
                            )
                        )
                    )
                )
            }.execute()

            // Any GraphQL error fails the whole call, even if partial data came back; messages are
            // joined with ", ", so errors "a" and "b" give "a, b".
            if (result.errors != null) {
                val errorMessages = result.errors?.joinToString { it.message } ?: ""
                return IOResult.Error(ResponseError.Other("$errorMessages"))
            }

            // When data is present it becomes the value of the try expression and is used below.
            result.data ?: return IOResult.Error(ResponseError.DeveloperMessage("The response when fetching servers contained no data"))
        } catch (e: ApolloException) {
            // Only ApolloException is caught and converted with toApiError; any other exception
            // propagates to the caller.
            AxisLog.e("Failed to fetch servers", e)
            return IOResult.Error(e.toApiError())
        }
        AxisLog.d("Data: $data")
        // A null station list is an error, while an empty list still ends as Success(emptyList()).
        val servers =
            data.cameraStationsInOrganization.cameraStations?.mapNotNull { cameraStation ->
                val type = AcsServerType.from(cameraStation.serverType)
                // An unrecognised server type drops only that station instead of failing the whole
                // result.
                if (type == null) {
                    AxisLog.e("Unknown server type (${cameraStation.serverType}), skipping ${cameraStation.name}")
                    return@mapNotNull null
                }
                // lastSeen becomes null when it is not a String, and a null capability list
                // becomes an empty list.
                CameraStationInventory(
                    cameraStation.id,
                    cameraStation.inventoryId,
                    cameraStation.name,
                    organizationId,
                    cameraStation.organizationName,
                    cameraStation.resourceGroupId,
                    cameraStation.resourceGroupName,
                    cameraStation.resourceGroupArn,
                    cameraStation.isActive,
                    type,
                    cameraStation.lastSeen as? String,
                    cameraStation.localServerId,
                    cameraStation.capabilities?.mapNotNull { it?.id?.toString() } ?: emptyList()
                )
            } ?: return IOResult.Error(ResponseError.DeveloperMessage("The data when fetching servers contained no servers"))
        return IOResult.Success(servers)
    }
}
