/*
 * Lets a component receive the view the speed menu should anchor to.
 */
package com.dortedex.acs.video.playback

import android.view.View

interface PlaybackSpeedMenuAnchorListener {
    fun onAnchorViewChanged(anchor: View)
}
