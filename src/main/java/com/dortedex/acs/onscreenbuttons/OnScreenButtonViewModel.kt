/*
 * Base state for one on-screen button. LiveData fields hold the label, kind flags, toggle state
 * and enabled state for the bound layout, while subclasses supply the action, the view setup, and
 * the attach and cleanup that OnScreenButtonView forwards.
 */
package com.dortedex.acs.onscreenbuttons

import androidx.lifecycle.MutableLiveData

import com.dortedex.acs.data.Camera

abstract class OnScreenButtonViewModel() {
    val onScreenButtonLabel = MutableLiveData<String>()
    val onScreenButtonIsToggleButton = MutableLiveData<Boolean>()
    val onScreenButtonIsFeatureGroup = MutableLiveData<Boolean>()
    val onScreenButtonIsFeatureButton = MutableLiveData<Boolean>()
    val onScreenButtonIsActionButton = MutableLiveData<Boolean>()
    val onScreenButtonIsToggled = MutableLiveData<Boolean>()
    val onScreenButtonIsEnabled = MutableLiveData<Boolean>()

    abstract fun performAction()
    abstract fun setupButtonView()
    abstract fun cleanup()
    abstract fun attach(onScreenListListener: OnScreenListListener, camera: Camera)
}
