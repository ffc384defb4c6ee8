/*
 * Shows a feature-group row that opens a nested list instead of acting on the camera. init
 * publishes the group's nice name, enables the row, and sets icons directly on the binding's
 * button. performAction hands the group's feature list and its sub-group list to the listener.
 * cleanup drops the listener, so presses after it do nothing, and attach does not restore it. The
 * job only satisfies CoroutineScope, since nothing here launches on it.
 */
package com.dortedex.acs.onscreenbuttons.onscrenviewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.dortedex.acs.R
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.databinding.OnScreenButtonViewBinding
import com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel
import com.dortedex.acs.onscreenbuttons.OnScreenListListener
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class OnScreenFeatureGroupViewModel(
        context: Context,
        private val oscFeatureGroup: OSCFeatureGroup,
        binding: OnScreenButtonViewBinding,
        private var onScreenUpdateListListener: OnScreenListListener?
) : OnScreenButtonViewModel(), CoroutineScope {

    /**
     * A plain Job, which attach replaces once cleanup has cancelled it.
     */
    private var job: CompletableJob = Job()

    init {
        onScreenButtonLabel.postValue(oscFeatureGroup.niceName)
        onScreenButtonIsEnabled.postValue(true)
        // The drawables are placed left, top, right, bottom: the group icon on the left and a
        // forward arrow on the right, each at intrinsic size; a null drawable leaves that side
        // empty.
        binding.featureGroupButton.setCompoundDrawablesWithIntrinsicBounds(groupIcon(context),
                null, AppCompatResources.getDrawable(context, R.drawable.ic_osc_forward), null)
        setupButtonView()
    }

    override fun performAction() {
        AxisLog.i("User pressed on screen control feature group: ${oscFeatureGroup.niceName}")

        // Each list is forwarded only when it is non-null and non-empty. If both qualify, the
        // listener is called twice, first with the features and then with the sub-groups.
        oscFeatureGroup.supportedFeatures?.let {
            if(it.isNotEmpty()) {
                onScreenUpdateListListener?.onFeatureGroupNavigation(oscFeatureGroup, oscFeatureGroup.supportedFeatures)
            }
        }

        oscFeatureGroup.supportedFeatureGroups?.let {
            if(it.isNotEmpty()) {
                onScreenUpdateListListener?.onFeatureGroupNavigation(oscFeatureGroup, oscFeatureGroup.supportedFeatureGroups)
            }
        }

    }

    override fun setupButtonView() {
        onScreenButtonIsFeatureGroup.postValue(true)
    }

    /**
     * Both arguments are ignored; only a cancelled job is replaced.
     */
    override fun attach(onScreenListListener: OnScreenListListener, camera: Camera) {
        if(job.isCancelled) {
            job = Job()
        }
    }

    override fun cleanup() {
        // Clearing the listener turns both navigation calls in performAction into no-ops.
        onScreenUpdateListListener = null
        job.cancel()
    }

    /**
     * Matches the raw name, not niceName, by exact case-sensitive string. Example: "Autofocus" and
     * "FocusRecallZone" share one icon, while "autofocus" falls through to the generic on-screen
     * control icon.
     */
    private fun groupIcon(context: Context): Drawable? {
        return when(oscFeatureGroup.name) {
            "SpeedDry" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_dry)
            }

            "TimedWiper" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_wipe)
            }

            "electronicImageStabilization" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_stabilization)
            }

            "FocusRecallZone", "Autofocus" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_autofocus)
            }

            "PTZ" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_ptz)
            }

            "WDR" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_wdr)
            }

            "Defog" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_defog)
            }

            "Day_night shift" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_day_night)
            }

            "IRillumination" -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_ir)
            }

            else -> {
                AppCompatResources.getDrawable(context, R.drawable.ic_osc_onscreencontrol)
            }
        }
    }

    /**
     * job is read on each access, so a replacement made in attach takes effect.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default
}
