package com.dortedex.lib.timeline.listeners

import com.dortedex.lib.timeline.content.UiTimebox

/** Told when the status of the timebox under the timeline's center changes. */
fun interface CurrentTimeboxStatusChangedListener {
    fun onCurrentTimeboxStatusChanged(uiTimebox: UiTimebox)
}
