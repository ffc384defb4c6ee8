package com.dortedex.lib.timeline.listeners

import com.dortedex.lib.timeline.content.UiTimebox

/**
 * Told when any timebox of the timeline changes status, and when a requested timebox has been
 * fetched.
 */
interface TimeboxStatusChangedListener {
    fun onTimeboxStatusChanged(uiTimebox: UiTimebox)
    fun onTimeboxFetched(uiTimebox: UiTimebox) {}
}
