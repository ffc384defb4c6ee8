/*
 * Callback that gives implementers the new anchor view each time it changes.
 */
package com.dortedex.acs.interfaces

import android.view.View

interface PlaybackSpeedMenuAnchorListener {

    fun onAnchorViewChanged(anchor: View)
}
