/*
 * Fetches the on-screen controls for one camera from the server API and turns them into buttons,
 * and sends trigger requests for a chosen feature. getOnScreenControls first checks the server API
 * version, then requests controls for the camera. It flattens the root control group of each
 * camera entry in the response into one list. The list holds supported top-level features followed
 * by non-empty feature groups. One shared OnScreenControlMapper converts between API models and
 * app types in both directions.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.model.onscreencontrols.OSCFeatureGroupModel
import com.dortedex.acs.acsapi.model.onscreencontrols.OSCFeatureModel
import com.dortedex.acs.acsapi.model.onscreencontrols.OnScreenControlMapper
import com.dortedex.acs.acsapi.requests.IdObject
import com.dortedex.acs.acsapi.requests.onscreencontrols.OnScreenControlsBody
import com.dortedex.acs.acsapi.requests.onscreencontrols.TriggerOnScreenControlBody
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.data.OscTriggerResponse
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.onscreenbuttons.OnScreenButton
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope

class OnScreenControlAcsApiRepository(
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope
) : AcsApiRepository(externalScope) {

    private companion object {
        const val DEFAULT_LOCALE = "en-us"
        /**
         * Minimum server API version; older servers get an empty list and no request is sent.
         */
        val ON_SCREEN_CONTROL_REQUIRE_API_VERSION = Version(2,1)
    }

    private val oscMapper = OnScreenControlMapper()

    /**
     * Calls API to get on-screen controls, and parse the API response into a
     * [OSCFeatureGroup] data structure.
     * Only on-screen controls with simple parameter types are supported and made available
     * to the user.
     */
    suspend fun getOnScreenControls(system: SystemInfo, camera: Camera): List<OnScreenButton> {

        val oscList = mutableListOf<OnScreenButton>()

        // For example, a server reporting 2.0 fails this check and returns at once.
        if (!system.apiVersion.isGreaterThanOrEqual(ON_SCREEN_CONTROL_REQUIRE_API_VERSION)) {
            AxisLog.d("Get on screen controls API not available for server ${system.apiVersion}, need $ON_SCREEN_CONTROL_REQUIRE_API_VERSION")
            return oscList
        }

        // The request carries only this camera's id and the fixed locale; each camera entry's
        // controls are appended in response order.
        call {
            acsApiDataSource.getOnScreenControls(
                OnScreenControlsBody(listOf(IdObject(camera.cameraId)), DEFAULT_LOCALE)
            )
        }.also { onScreenControlsModel ->
            onScreenControlsModel.onScreenControls.forEach { onScreenControlsCameraModel ->
                oscList.addAll(parseRoot(onScreenControlsCameraModel.controls))
            }
        }

        return oscList
    }

    /**
     * Trigger a on-screen control feature and return the server's response.
     */
    suspend fun triggerOnScreenControl(oscFeature: OSCFeature, camera: Camera): OscTriggerResponse {
        // The feature is mapped back to its API model so the server receives the same structure it
        // sent.
        return call {
            acsApiDataSource.triggerOnScreenControl(
                TriggerOnScreenControlBody(
                    IdObject(camera.cameraId),
                    oscMapper.mapToOSCFeatureModel(oscFeature)
                )
            )
        }.let { OscTriggerResponse(it.isResponse, it.vmsHint, it.type, it.value) }
    }

    /**
     * Supported features are added before feature groups, so direct features always precede groups
     * in the result.
     */
    private fun parseRoot(oscRootGroup: OSCFeatureGroupModel): List<OnScreenButton> {
        val list = mutableListOf<OnScreenButton>()

        filterSupportedFeatures(oscRootGroup.features).forEach {
            list.add(it)
        }
        filterSupportedFeatureGroups(oscRootGroup.featureGroups).forEach {
            list.add(it)
        }
        return list
    }

    /**
     * Groups are mapped first, and then a group is kept only when its supportedFeatures list is
     * non-empty.
     */
    private fun filterSupportedFeatureGroups(featureGroupsModel: List<OSCFeatureGroupModel>): List<OSCFeatureGroup> {
        return featureGroupsModel.map {
            oscMapper.mapFromOSCFeatureGroupModel(it)
        }.filter {
            it.supportedFeatures.isNotEmpty()
        }
    }

    /**
     * A feature is kept when every parameter has type 2 or below: types [1, 2] pass, [1, 3] fail,
     * and a feature with no parameters passes because 0 equals 0.
     */
    private fun filterSupportedFeatures(featuresModel: List<OSCFeatureModel>): List<OSCFeature> {
        return featuresModel.filter {
            // Only features whose parameters all have a parameter type of 2 or below
            // will be available to the user.
            it.parameters.filter {oscParameter ->
                oscParameter.paramType <= 2
            }.size == it.parameters.size
        }.map {
            oscMapper.mapFromOSCFeatureModel(it)
        }
    }
}
