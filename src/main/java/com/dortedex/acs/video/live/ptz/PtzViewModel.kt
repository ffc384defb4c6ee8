/*
 * Drives the PTZ presets menu button and the PTZ view's visibility from three inputs: camera
 * connection status, PTZ access, and a PTZ mode flag stored in shared preferences. setActive binds
 * the menu item and must run before any mode change, because updateVisibilities uses the lateinit
 * button. A mode change saves the flag, notifies the listener only when enabling, and refreshes
 * the UI.
 */
package com.dortedex.acs.video.live.ptz

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.ObservableBoolean
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.lib.ptz.communication.PtzModeCommunicator

class PtzViewModel(camera: Camera, context: Context, private val ptzListener: PtzListener) :
    PtzModeCommunicator {

    /**
     * Bound observable for the PTZ view. It is true only when access, connection and PTZ mode all
     * hold.
     */
    @JvmField
    var isPtzViewVisible = ObservableBoolean(false)
    /**
     * Both values are read once at construction, so later changes to the camera are not reflected.
     */
    private val isCameraStatusConnected = camera.isStatusConnected
    private val hasPtzAccess = camera.hasPtzAccess()
    private val ptzPresetDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_ptz_presets)
    private val ptzEnabledColor = ContextCompat.getColor(context, R.color.app_accent)
    private val ptzDisabledColor = ContextCompat.getColor(context, R.color.axis_white)
    private lateinit var ptzPresetButton: MenuItem

    private val prefs = SharedPrefsHelper.getInstance()

    fun setActive(bottomMenu: Menu) {
        ptzPresetButton = bottomMenu.findItem(R.id.video_ptz_presets_action_button)
        updateVisibilities()
    }

    override fun onPtzModeChanged(isEnabled: Boolean) {
        if (isEnabled) {
            ptzListener.onPtzEnabled()
        }

        // The flag is saved before updateVisibilities, which reads the preference back to choose
        // the tint and visibility.
        prefs.ptzMode = isEnabled
        updateVisibilities()
    }

    /**
     * The starting mode comes from the saved preference, so it carries over between instances.
     */
    override fun getInitialPtzModeState() = (prefs.ptzMode)

    private fun updateVisibilities() {
        // The button is shown whenever the user has PTZ access, but it can only be used while the
        // camera is connected.
        ptzPresetButton.isVisible = hasPtzAccess
        ptzPresetButton.isEnabled = isCameraStatusConnected

        if (prefs.ptzMode) {
            ptzPresetDrawable?.let { DrawableCompat.setTint(it, ptzEnabledColor) }
        } else {
            ptzPresetDrawable?.let { DrawableCompat.setTint(it, ptzDisabledColor) }
        }

        // SRC_IN replaces the icon's colors with the tint and keeps the icon's shape from its
        // alpha.
        ptzPresetDrawable?.let { DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN) }
        ptzPresetButton.icon = ptzPresetDrawable

        val isPtzVisible = hasPtzAccess && isCameraStatusConnected && prefs.ptzMode
        isPtzViewVisible.set(isPtzVisible)
    }

    interface PtzListener {
        fun onPtzEnabled()
    }
}
