package com.dortedex.lib.multiview.stream

import android.graphics.Color
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

/** A line of text over a stream tile that shows the tile's state, for debugging. */
class StreamViewDebugOverlay private constructor(private val textView: TextView) {

    companion object {
        /**
         * Gives the tile an overlay when enabled (reusing the previous one) and removes the
         * previous one when not; returns the overlay in use, if any.
         */
        fun create(streamView: RelativeLayout, enabled: Boolean, previous: StreamViewDebugOverlay?): StreamViewDebugOverlay? {
            if (!enabled) {
                previous?.let { streamView.removeView(it.textView) }
                return null
            }
            if (previous != null) return previous
            val textView = TextView(streamView.context).apply {
                setTextColor(Color.YELLOW)
                setBackgroundColor(Color.argb(0x80, 0, 0, 0))
                gravity = Gravity.START
            }
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
            streamView.addView(textView, params)
            return StreamViewDebugOverlay(textView)
        }

        fun updateState(overlay: StreamViewDebugOverlay?, state: StreamViewState) {
            overlay?.textView?.post { overlay.textView.text = state.name }
        }
    }
}
