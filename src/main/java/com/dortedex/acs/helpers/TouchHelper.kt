package com.dortedex.acs.helpers

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * This helper is holding functions that is related to touch on screen.
 */
object TouchHelper {

    /**
     * This method will determine if touch event is within view provided.
     *
     * @param event is the recording motion event that contain the touched position.
     * @param view is the view that the user has touched.
     * @return [Boolean] true if touch is within view, else false.
     */
    fun eventWithinView(event: MotionEvent?, view: View?): Boolean {
        var insideView = false
        // A null argument or a zero-sized view always gives false.
        if (event != null && view != null && view.height != 0 && view.width != 0) {
            val viewLocation = IntArray(2)
            view.getLocationOnScreen(viewLocation)
            // Right and bottom are inclusive. For example, x=100 and width=50 give columns
            // 100..149.
            val rect = Rect(
                viewLocation[0], viewLocation[1],
                viewLocation[0] + view.width - 1,
                viewLocation[1] + view.height - 1
            )
            // Raw coordinates are screen-relative, matching getLocationOnScreen.
            if (event.rawX >= rect.left && event.rawX <= rect.right &&
                    event.rawY >= rect.top && event.rawY <= rect.bottom) {
                insideView = true
            }
        }
        return insideView
    }
}
