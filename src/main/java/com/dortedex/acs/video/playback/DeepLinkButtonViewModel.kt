/*
 * Shows or hides the deep-link item in the playback bottom menu. setActive finds the item and
 * queues a visibility update on the main thread. setExportMode only records the flag, and
 * syncedUpdateVisibility applies it.
 */
package com.dortedex.acs.video.playback

import android.view.Menu
import android.view.MenuItem

import com.dortedex.acs.R
import com.dortedex.acs.helpers.FeatureVisibilityHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeepLinkButtonViewModel {
    private var menuButton: MenuItem? = null
    private var exportMode: Boolean = false

    fun setActive(bottomMenu: Menu, exportMode: Boolean){
        this.exportMode = exportMode
        menuButton = bottomMenu.findItem(R.id.video_link_video_action_button)
        updateVisibility()
    }

    fun setExportMode(exportMode: Boolean){
        this.exportMode = exportMode
    }

    fun syncedUpdateVisibility(){
        // Outside debug builds this class leaves the item's visibility as the menu already had it.
        if(!FeatureVisibilityHelper.isDebugBuild())
            return

        menuButton?.let {
            it.isVisible = !exportMode
        }
    }

    private fun updateVisibility(){
        menuButton?.let {
            CoroutineScope(Dispatchers.Main).launch {
                syncedUpdateVisibility()
            }
        }
    }
}
