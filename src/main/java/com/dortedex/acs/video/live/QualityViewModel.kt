/*
 * Shows the quality menu button only when the camera has live view access, and enables it only
 * while the camera is connected. Both values are read each time setActive runs.
 */
package com.dortedex.acs.video.live

import android.view.Menu

import com.dortedex.acs.R
import com.dortedex.acs.data.Camera

class QualityViewModel(private val camera: Camera) {

    fun setActive(bottomMenu: Menu) {
        bottomMenu.findItem(R.id.video_media_profile_quality_level_action_button).apply {
            isVisible = isQualityButtonVisible()
            isEnabled = isQualityButtonActive()
        }
    }

    private fun isQualityButtonVisible(): Boolean = camera.hasLiveViewAccess

    private fun isQualityButtonActive(): Boolean = camera.isStatusConnected
}
