/*
 * Shows the preferred-quality button in a bottom menu only while export mode is off. setActive
 * must run first to find the menu item. setExportMode only stores the flag, so the button changes
 * only on the next setActive or syncedUpdateVisibility call.
 */
package com.dortedex.acs.video.playback

import android.view.Menu
import android.view.MenuItem

import com.dortedex.acs.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PreferredQualityButtonViewModel {
    private var menuButton: MenuItem? = null
    private var exportMode = false

    fun setActive(bottomMenu: Menu, exportMode: Boolean) {
        this.exportMode = exportMode
        menuButton = bottomMenu.findItem(R.id.video_preferred_quality_level_action_button)
        updateVisibility()
    }

    fun setExportMode(exportMode: Boolean) {
        this.exportMode = exportMode
    }

    fun syncedUpdateVisibility() {
        menuButton?.isVisible = !exportMode
    }

    private fun updateVisibility() {
        menuButton?.let {
            // The visibility change is posted to the main dispatcher, while syncedUpdateVisibility
            // applies it at once on the calling thread.
            CoroutineScope(Dispatchers.Main).launch {
                syncedUpdateVisibility()
            }
        }
    }
}
