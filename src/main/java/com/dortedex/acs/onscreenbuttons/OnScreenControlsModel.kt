package com.dortedex.acs.onscreenbuttons

import com.dortedex.acs.acsapi.GetOnScreenControls
import com.dortedex.acs.acsapi.JsonClient
import com.dortedex.acs.acsapi.TriggerOnScreenControl
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.data.System
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Model for on screen buttons feature
 */
internal class OnScreenControlsModel(private val camera : Camera, private val system : System) :
    CoroutineScope {
    internal val cameraList = ArrayList<Camera>()
    private val job = Job()

    /**
     * job is the parent of coroutines started from this scope, so cancel() ends them together.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Get all on screen controls supported by selected camera
     * @return List of on screen buttons, or null on failure.
     */
    fun getOnScreenControlsForCamera(): List<OnScreenButton>? {
        val oscList = ArrayList<OnScreenButton>()
        if (!cameraList.contains(camera)) cameraList.add(camera)
        try {
            // Blocks the calling thread until the response arrives. The async here uses
            // runBlocking's own scope, not this class's IO context.
            runBlocking {
                val oscResponse = async {
                    val getOscTask = GetOnScreenControls(JsonClient(null, "", null), system, cameraList)
                    getOscTask.call()
                }.await()

                // A null response or null control list gives an empty list. Null is returned only
                // when an exception is thrown.
                oscResponse?.onScreenControls?.forEach {
                    oscList.addAll(parseRoot(it.controls))
                }
            }
        } catch (e: Exception) {
            AxisLog.d("Failed to get on screen controls due to: $e")
            return null
        }
        return oscList
    }

    /**
     * Trigger on screen control feature in a camera.
     * @param oscFeature on screen control feature which will be triggered
     * @return response of action
     */
    fun triggerOnScreenControl(oscFeature: OSCFeature): TriggerOnScreenControl.OscTriggerResponse? {
        // Returns null when the trigger request throws, after logging the failure.
        return try {
            runBlocking {
                async {
                    val oscTriggerTask = TriggerOnScreenControl(JsonClient(null, "", null), system, camera, oscFeature)
                    oscTriggerTask.call()
                }.await()
            }
        } catch (e: Exception) {
            AxisLog.v("Failed to execute trigger on screen control feature due to: $e")
            null
        }
    }

    /**
     * Parse response of get on screen controls into a list.
     * @param oscRootGroup OSCFeatureGroup which includes all on screen controls in root group.
     * @return List of on screen buttons.
     */
    fun parseRoot(oscRootGroup: OSCFeatureGroup): List<OnScreenButton> {
        val controlItems = ArrayList<OnScreenButton>()

        // Features come first, then feature groups, each in response order. A null or empty side
        // adds nothing.
        if (!oscRootGroup.supportedFeatures.isNullOrEmpty()) {
            for (feature in oscRootGroup.supportedFeatures!!) {
                controlItems.add(feature)
            }
        }

        if (!oscRootGroup.supportedFeatureGroups.isNullOrEmpty()) {
            for (group in oscRootGroup.supportedFeatureGroups!!) {
                controlItems.add(group)
            }
        }
        return controlItems
    }

    /**
     * After this, coroutines started from this scope are cancelled immediately.
     */
    fun cancel() {
        job.cancel()
    }
}
