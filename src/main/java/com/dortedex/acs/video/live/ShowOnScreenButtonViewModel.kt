/*
 * Controls the bottom-menu button for on-screen buttons. The button is visible only when the
 * constructor flag allows it and the adapter's hasOnScreenButtons LiveData last reported true.
 * setActive binds the item, resets the list and starts observing. cleanup removes the observer and
 * stops list observation before cleaning the list.
 */
package com.dortedex.acs.video.live

import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.dortedex.acs.R
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsList

class ShowOnScreenButtonViewModel(
    private val onScreenButtonsList: OnScreenButtonsList,
    private val shouldShowOnScreenButtons: Boolean
) {

    private val isVisible = MutableLiveData<Boolean>()
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var onScreenButtonMenu: MenuItem
    private lateinit var onScreenButtonObserver: Observer<Boolean>

    init {
        // Starting at false lets the non-null read in updateVisibility succeed before the observer
        // first fires.
        isVisible.value = false
    }

    fun setActive(bottomMenu: Menu, lifecycleOwner: LifecycleOwner) {
        onScreenButtonMenu = bottomMenu.findItem(R.id.video_show_on_screen_view_button)
        onScreenButtonObserver = Observer {
            isVisible.postValue(it)
            updateVisibility()
        }
        onScreenButtonsList.attachAndReset()
        // With no adapter, no observer is registered and the button stays hidden.
        onScreenButtonsList.adapter?.hasOnScreenButtons?.observe(
            lifecycleOwner,
            onScreenButtonObserver
        )
        updateVisibility()
    }

    fun cleanup() {
        // Skips adapter teardown if setActive never ran, but still cleans the list.
        if (::onScreenButtonObserver.isInitialized) {
            onScreenButtonsList.adapter?.hasOnScreenButtons?.removeObserver(onScreenButtonObserver)
            onScreenButtonsList.adapter?.stopObservingList()
        }
        onScreenButtonsList.cleanup()
    }

    private fun updateVisibility() {
        if (::onScreenButtonMenu.isInitialized) {
            handler.post {
                onScreenButtonMenu.isVisible = shouldShowOnScreenButtons && isVisible.value!!
            }
        }
    }
}
