/*
 * Handles frame-step taps over the playback view. handleEvent checks whether a touch falls inside
 * the previous or the next layout. The matching method shows that layout, plays its motion
 * transition to the end and asks the playback fragment to step one frame. After destroy clears the
 * fragment, steps only animate.
 */
package com.dortedex.acs.video.playback

import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout

import com.dortedex.acs.R
import com.dortedex.acs.helpers.TouchHelper

class FrameStepViewModel(private val frameStepPreviousLayout: MotionLayout,
                         private val frameStepNextLayout: MotionLayout,
                         private var playbackFragment: PlaybackFragment?) {

    fun next(){
        frameStepNextLayout.visibility
        frameStepNextLayout.visibility = View.VISIBLE
        frameStepNextLayout.setTransition(R.id.framestep_next_start, R.id.framestep_next_end)
        frameStepNextLayout.transitionToEnd()
        // If no fragment is set, the animation still plays but no frame step is made.
        playbackFragment?.frameStep(PlayerControlViewModel.FrameStepType.NEXT)
    }

    fun previous(){
        frameStepPreviousLayout.visibility
        frameStepPreviousLayout.visibility = View.VISIBLE
        frameStepPreviousLayout.setTransition(R.id.framestep_prev_start, R.id.framestep_prev_end)
        frameStepPreviousLayout.transitionToEnd()
        playbackFragment?.frameStep(PlayerControlViewModel.FrameStepType.PREVIOUS)
    }

    fun setPlaybackFragment(playbackFragment: PlaybackFragment?){
        this.playbackFragment = playbackFragment
    }

    /**
     * Returns true when a layout handled the touch. The previous layout is checked first, so it
     * wins where the two overlap.
     */
    fun handleEvent(e: MotionEvent): Boolean{
        if(TouchHelper.eventWithinView(e, frameStepPreviousLayout)){
            previous()
            return true
        } else if (TouchHelper.eventWithinView(e, frameStepNextLayout)){
            next()
            return true
        }

        return false
    }

    fun destroy(){
        playbackFragment = null
    }
}
