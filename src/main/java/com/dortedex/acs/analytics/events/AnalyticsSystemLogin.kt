/*
 * Records login and system analytics. It sets user properties for connection type, server API and
 * server version. It logs a login event whose parameter tells whether the user chose the same
 * system, a different one or their first. It also logs camera statistics, which tally PTZ, speaker
 * and door station cameras and summarize door station speak privilege. loginStarted is the entry
 * point that sets the connection type property. The version properties are set through separate
 * JvmStatic calls.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import android.text.TextUtils

import com.dortedex.acs.acsapi.repositories.CameraAcsApiRepository
import com.dortedex.acs.analytics.DataAnalyticsErrorManager
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.data.Version

object AnalyticsSystemLogin {
    private enum class ACSEvent: Event {
        CAMERA_INFO,
        SYSTEM_LOG_IN;

        override val analyticsId = validEventId()
    }

    private enum class ACSParam(): Param {
        NBR_OF_CAMERAS,
        NBR_OF_PTZ_CAMERAS,
        NBR_OF_SPEAKER_CAMERAS,
        NBR_OF_DOORSTATIONS,
        DOORSTATION_SPEAK_PRIVILEGE,
        SYSTEM_CHANGE;

        override val analyticsId = validParamId()
    }

    object ParamValue {
        const val FIRST = "first"
        const val SAME = "same"
        const val CHANGED = "changed"
        const val SPEAK_PRIVILEGE_SOME = "some"
        const val SPEAK_PRIVILEGE_ALL = "all"
        const val SPEAK_PRIVILEGE_NONE = "none"
    }

    object UserProperty {
        const val SERVER_API = "ServerAPI"
        const val SERVER_VERSION = "ServerVersion"
        const val CONNECTION_TYPE = "ConnectionType"
    }

    object UserPropertyValue {
        const val OLD = "old" //no server version reported
        const val OTHER = "other" //not detectable at now
        const val LOCAL = "local"
        const val REMOTE = "remote"
    }

    /**
     * At login start only the connection type user property is set; nothing is logged as an event.
     */
    fun loginStarted(isRemote: Boolean) {
        setConnectionTypeUserProperty(isRemote)
    }

    fun logLoginSuccess(newSystemDatabaseId: Long, oldSystemDatabaseId: Long) {
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
        // A previous id of -1 is the only value read as "no earlier system". For example, old -1
        // gives "first", old 5 with new 5 gives "same", and old 5 with new 7 gives "changed".
        if (oldSystemDatabaseId == -1L) {
            bundle.putString(ACSParam.SYSTEM_CHANGE, ParamValue.FIRST)
        } else {
            if (newSystemDatabaseId == oldSystemDatabaseId) {
                bundle.putString(ACSParam.SYSTEM_CHANGE, ParamValue.SAME)
            } else {
                bundle.putString(ACSParam.SYSTEM_CHANGE, ParamValue.CHANGED)
            }
        }
        DataAnalyticsManager.instance.logEvent(CoreCategory.AUTH, ACSEvent.SYSTEM_LOG_IN, bundle, EventType.FEATURE)
    }

    fun logLoginError(errorData: ErrorData) {
        val bundle = Bundle()
        bundle.putString(CoreParam.STATUS, CoreParamValue.ERROR.analyticsId)
        DataAnalyticsErrorManager.logError(CoreCategory.AUTH, ACSEvent.SYSTEM_LOG_IN, bundle, errorData)
    }

    fun logCameras(cameras: List<Camera>, system: SystemInfo) {
        val bundle = Bundle()
        bundle.putInt(ACSParam.NBR_OF_CAMERAS, cameras.size)
        var nbrOfPTZCameras = 0
        var nbrOfSpeakerCameras = 0
        var nbrOfDoorStations = 0
        var nbrOfSpeakPrivilege = 0
        var nbrOfNoSpeakPrivilege = 0
        // hasPtz and hasSpeaker are compared with == true, so a null value counts as absent. Speak
        // privilege is tallied only for door stations, so the two privilege counters always add up
        // to nbrOfDoorStations.
        cameras.forEach { camera ->
            if (camera.hasPtz == true) {
                nbrOfPTZCameras++
            }
            if(camera.hasSpeaker == true){
                nbrOfSpeakerCameras++
            }
            if (camera.isDoorStation) {
                nbrOfDoorStations++
                if (camera.hasSpeakPrivilege) {
                    nbrOfSpeakPrivilege++
                } else {
                    nbrOfNoSpeakPrivilege++
                }
            }
        }
        bundle.putInt(ACSParam.NBR_OF_PTZ_CAMERAS, nbrOfPTZCameras)
        // The speaker count is added only when the system API version reaches
        // CAMERA_HAS_SPEAKER_API_VERSION. For older systems the parameter is left out of the
        // bundle entirely instead of being sent as 0.
        if(system.apiVersion.isGreaterThanOrEqual(CameraAcsApiRepository.CAMERA_HAS_SPEAKER_API_VERSION)){
            bundle.putInt(ACSParam.NBR_OF_SPEAKER_CAMERAS, nbrOfSpeakerCameras)
        }
        bundle.putInt(ACSParam.NBR_OF_DOORSTATIONS, nbrOfDoorStations)
        // When there is at least one door station, one of the two privilege counters is positive,
        // so exactly one summary value is written. For example, 3 door stations with 2 privileged
        // gives "some", 3 of 3 gives "all", and 0 of 3 gives "none". With no door stations the
        // parameter is omitted.
        if (nbrOfDoorStations > 0) {
            if (nbrOfSpeakPrivilege > 0 && nbrOfNoSpeakPrivilege > 0) {
                bundle.putString(ACSParam.DOORSTATION_SPEAK_PRIVILEGE, ParamValue.SPEAK_PRIVILEGE_SOME)
            } else if (nbrOfSpeakPrivilege > 0) {
                bundle.putString(ACSParam.DOORSTATION_SPEAK_PRIVILEGE, ParamValue.SPEAK_PRIVILEGE_ALL)
            } else if (nbrOfNoSpeakPrivilege > 0) {
                bundle.putString(ACSParam.DOORSTATION_SPEAK_PRIVILEGE, ParamValue.SPEAK_PRIVILEGE_NONE)
            }
        }
        DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, ACSEvent.CAMERA_INFO, bundle, EventType.INFO)
    }

    /**
     * JvmStatic exposes this as a static method, so Java callers need not go through the object
     * instance.
     */
    @JvmStatic
    fun setApiVersionUserProperty(version: Version) {
        DataAnalyticsManager.instance.setUserProperty(UserProperty.SERVER_API, version.asString)
    }

    @JvmStatic
    fun setServerVersionUserProperty(serverVersionResponse: String?) {
        // TextUtils.isEmpty is true for both null and "", which map to OLD. A non-empty response
        // that parses to Version.UNKNOWN_VERSION maps to OTHER. Any other response is stored as
        // the parsed version's string form, not as the raw response.
        val serverVersion = serverVersionResponse.run {
            if (TextUtils.isEmpty(serverVersionResponse)) {
                UserPropertyValue.OLD
            } else {
                val version = Version.fromStringAllowUnknownVersion(serverVersionResponse)
                if (version == Version.UNKNOWN_VERSION) {
                    UserPropertyValue.OTHER
                } else version.asString
            }
        }
        DataAnalyticsManager.instance.setUserProperty(UserProperty.SERVER_VERSION, serverVersion)
    }

    private fun setConnectionTypeUserProperty(isRemote: Boolean) {
        val connectionType = if (isRemote) UserPropertyValue.REMOTE else UserPropertyValue.LOCAL
        DataAnalyticsManager.instance.setUserProperty(UserProperty.CONNECTION_TYPE, connectionType)
    }

}
