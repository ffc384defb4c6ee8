/*
 * Loads an ACS server's camera inventory and turns the API models into app-level Camera objects.
 * fetchCameras sends a capabilities request and then a camera-list request, each through the
 * inherited call helper and with the same range. composeCameras then builds one Camera per list
 * entry, with converted privileges and media profiles. mapCapabilitiesToCamera fills in the
 * speaker, PTZ and dewarp fields on those Camera instances from the capability entry whose camera
 * id matches.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.model.camera.CameraCapabilityModel
import com.dortedex.acs.acsapi.model.camera.CameraModel
import com.dortedex.acs.acsapi.model.camera.DewarpCapabilityModel
import com.dortedex.acs.acsapi.model.camera.MediaProfileModel
import com.dortedex.acs.acsapi.requests.RangeObject
import com.dortedex.acs.acsapi.requests.camera.CameraCapabilitiesBody
import com.dortedex.acs.acsapi.requests.camera.CameraListBody
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.CameraMapper
import com.dortedex.acs.data.DewarpCapability
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.Privilege
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import com.dortedex.lib.streaming.data.DewarpInfo

import kotlinx.coroutines.CoroutineScope

class CameraAcsApiRepository(
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope
) : AcsApiRepository(externalScope) {

    /**
     * Fetches all cameras from the specified ACS and returns them in a list.
     */
    suspend fun fetchCameras(systemInfo: SystemInfo): List<Camera> {
        // With no cameras reported, neither request is sent.
        if (systemInfo.nbrOfCameras == 0) {
            return emptyList()
        }

        // Both requests share this range, so their responses describe the same set of cameras; for
        // 12 cameras the range is RangeObject(0, 12).
        val rangeZeroBase = RangeObject(0, systemInfo.nbrOfCameras)

        // These calls run one after the other, so the capabilities response is complete before the
        // list request starts.
        val capabilitiesResponse = call { acsApiDataSource.getCameraCapabilities(
                CameraCapabilitiesBody(rangeZeroBase)) }

        val cameraResponse = call { acsApiDataSource.getCameraList(CameraListBody(rangeZeroBase)) }

        return composeCameras(capabilitiesResponse.capabilities, cameraResponse.cameras, systemInfo)
    }

    // Combine information from getCameraList and getCameraCapabilities to a list of Cameras
    private fun composeCameras(capabilities: List<CameraCapabilityModel>,
                               cameras: List<CameraModel>, systemInfo: SystemInfo): List<Camera> {
        val cameraList: MutableList<Camera> = mutableListOf()
        // The output follows the order of the camera-list response, and each camera gets its own
        // privileges and profiles.
        cameras.forEach { camera ->
            val privileges = convertPrivileges(camera.cameraPrivileges, systemInfo)
            val cameraId = camera.cameraId.id
            val mediaProfiles = convertMediaProfiles(camera.mediaProfiles, cameraId)
            cameraList.add(
                CameraMapper().convertCameraModel(cameraId, camera.name, camera.model,
                    camera.manufacturer, camera.status, mediaProfiles, privileges)
            )
        }

        // Capabilities are applied only after every Camera exists, because the matching works on
        // the mapped cameraId.
        return mapCapabilitiesToCamera(capabilities, cameraList)
    }

    private fun mapCapabilitiesToCamera(capabilities: List<CameraCapabilityModel>,
                                        cameras: List<Camera>) : List<Camera> {
        // This changes the Camera objects in place and returns the same list, so no copies are
        // made.
        cameras.forEach { camera ->
            capabilities.firstOrNull {
                it.camera.id == camera.cameraId
            }?.let { match ->
                camera.hasSpeaker = match.hasSpeaker
                camera.hasPtz = match.hasPtz
                // The dewarp field is assigned only when the capability carries dewarp data;
                // otherwise it is left alone.
                match.dewarpCapability?.let {
                    camera.dewarpCapability = convertDewarpCapabilities(camera.cameraId, it) }
            }
        }

        return cameras
    }

    private fun convertPrivileges(privilegesValue: List<Int>,
                                  systemInfo: SystemInfo): List<Privilege> {
        val privileges = mutableListOf<Privilege>()
        for (privilegeValue in privilegesValue) {
            // Values for which Privilege.valueOf returns null are dropped, so unknown codes never
            // stop the conversion.
            Privilege.valueOf(privilegeValue)?.let {
                privileges.add(it)
            }
        }

        // Map from missing PTZ permission on api version 1.1.
        if (MISSING_PTZ_PERMISSION_API_VERSION == systemInfo.apiVersion) {
            // This matches only version 1.1 exactly, and PTZ is appended even if the camera
            // already listed it.
            privileges.add(Privilege.PTZ)
        }

        return privileges
    }

    private fun convertMediaProfiles(mediaProfilesModels: List<MediaProfileModel>,
                                     cameraId: String): List<MediaProfile> {
        val mediaProfiles = mutableListOf<MediaProfile>()
        for (mediaProfileModel in mediaProfilesModels) {
            // Each profile is tagged with its owning camera's id, so it can be traced back after
            // the lists are flattened.
            mediaProfiles.add(MediaProfile(cameraId, mediaProfileModel.qualityLevel, mediaProfileModel.frameRate,
                mediaProfileModel.resolution, mediaProfileModel.videoEncoding))
        }
        return mediaProfiles
    }

    private fun convertDewarpCapabilities(cameraId: String,
                                          dewarpCapabilities: DewarpCapabilityModel) : DewarpCapability {
        // The lens parameters are copied one field at a time into the streaming library's
        // DewarpInfo, together with the tilt orientation.
        return DewarpCapability(0, cameraId,
            DewarpInfo(
                DewarpInfo.LensParameters(
                    dewarpCapabilities.lensParameters.radialDistortionX,
                    dewarpCapabilities.lensParameters.radialDistortionY,
                    dewarpCapabilities.lensParameters.radialDistortionZ,
                    dewarpCapabilities.lensParameters.opticalCenterX,
                    dewarpCapabilities.lensParameters.opticalCenterY
                ),
                dewarpCapabilities.tiltOrientation
        ))
    }

    companion object {
        private val MISSING_PTZ_PERMISSION_API_VERSION = Version(1, 1)
        /**
         * This constant is public and not read in this class.
         */
        val CAMERA_HAS_SPEAKER_API_VERSION = Version(1, 8)
    }
}
