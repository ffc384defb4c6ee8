/*
 * Checks that a single tap on PtzView's active control view sends exactly one center command
 * holding the tap point and the view size. A fake PtzCommunicator records center commands and does
 * nothing for zoom or presets. The tap is a down and an up 50 ms apart at one point. The main
 * looper then runs for 500 ms so the tap counts as single.
 */
package com.dortedex.lib.ptz

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dortedex.lib.ptz.communication.PtzCommunicator
import com.dortedex.lib.ptz.communication.PtzPreset
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PtzViewTest {

    /**
     * Every center command sent, in order.
     */
    private val centers = mutableListOf<PtzCenterCommand>()

    private val communicator = object : PtzCommunicator {
        override fun executePtzCenterCommand(ptzCenterCommand: PtzCenterCommand) { centers.add(ptzCenterCommand) }
        override fun executePtzZoomCommand(ptzZoomCommand: PtzZoomCommand) = Unit
        override fun executePtzGoToPresetCommand(ptzPreset: PtzPreset) = Unit
        override fun executePtzGetPresets(): List<PtzPreset> = emptyList()
    }

    @Test
    fun tapOnTheVideoSendsACenterCommandWithThePointAndViewSize() {
        val ptzView = PtzView(ApplicationProvider.getApplicationContext())
        ptzView.setPtzCommunicator(communicator)
        ptzView.setControlViewActive(true)
        ptzView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        ptzView.layout(0, 0, 400, 300)
        // The first child is taken as the control view that receives the touches.
        val controlView = ptzView.getChildAt(0)

        // Both events share this down time so they form one gesture; the up comes 50 ms later at
        // the same point, (100, 50).
        val down = SystemClock.uptimeMillis()
        controlView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        controlView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100f, 50f, 0))
        // A single tap is confirmed once no second tap follows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        assertEquals(1, centers.size)
        // The point stays in view pixels as tapped, (100, 50) inside the 400x300 view, with the
        // size sent beside it.
        assertEquals(100, centers[0].point.x)
        assertEquals(50, centers[0].point.y)
        assertEquals(400, centers[0].size.width)
        assertEquals(300, centers[0].size.height)
    }
}
