/*
 * Holds an inline info message and its visibility as LiveData. If the camera lacks playback view
 * access, construction posts a no-privileges message and marks it visible.
 */
package com.dortedex.acs.video.playback

import android.content.res.Resources

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dortedex.acs.R
import com.dortedex.acs.data.Camera

class PlaybackViewModel(camera: Camera, resources: Resources) : ViewModel() {

    val isInlineInfoTextVisible: MutableLiveData<Boolean> = MutableLiveData()
    val inlineInfoText: MutableLiveData<String> = MutableLiveData()

    init {
        if (!camera.hasPlaybackViewAccess) {
            val playbackNoPrivileges = resources.getString(R.string.playback_no_privileges)
            setInlineInfoText(playbackNoPrivileges)
        }
    }

    private fun setInlineInfoText(text: String) {
        // postValue can be called from any thread, and observers receive both values later on the
        // main thread.
        inlineInfoText.postValue(text)
        isInlineInfoTextVisible.postValue(true)
    }
}
