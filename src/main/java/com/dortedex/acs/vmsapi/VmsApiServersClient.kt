/*
 * Fetches an organization's camera station servers from CameraStationServersService and converts
 * each one into a VmsRemoteSystemInfo. On success the list is logged and mapped. On error the
 * failure is logged and handed back unchanged.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.lib.log.AxisLog
import com.dortedex.model.valueobject.IOResult
import com.dortedex.model.valueobject.ResponseError
import com.dortedex.vmsapi.camerastationservers.api.CameraStationServersService

class VmsApiServersClient(
    private val cameraStationServersService: CameraStationServersService = CameraStationServersService()
) {
    suspend fun getCameraStationServers(
        orgId: String
    ): IOResult<ResponseError, List<VmsRemoteSystemInfo>> =
        when (val result = cameraStationServersService.getCameraStationServers(orgId)) {
            is IOResult.Success -> {
                AxisLog.d("Retrieved ${result.value.size} servers from org $orgId")
                // Mapping keeps the service's order, and an empty list gives an empty success.
                result.value.map { server ->
                    AxisLog.v("Retrieved ${server.serverType} server called ${server.name}.")
                    server.toVmsRemoteSystemInfo()
                }.let { remoteSystemInfo -> IOResult.Success(remoteSystemInfo) }
            }
            is IOResult.Error -> {
                AxisLog.e(
                    "Failed to retrieve servers",
                    result.value.telemetryMessage()
                )
                // The original ResponseError is returned as is, so callers see the service's own
                // error.
                result
            }
        }
}
