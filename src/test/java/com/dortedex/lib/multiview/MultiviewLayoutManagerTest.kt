/*
 * Lays MultiviewLayoutManager out in a real RecyclerView of 20 blank tiles at a fixed pixel size
 * and checks tile bounds. It checks them in portrait and after updateSpan switches to landscape. A
 * third test drives LayoutSelectorView with touch events and records each layout its listener
 * reports, checking that one over the tile limit is not taken. The last test checks that a deep
 * copy of StreamViewPlaybackEvents keeps its own event states when the original changes.
 */
package com.dortedex.lib.multiview

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.multiview.selector.LayoutSelectorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The multiview grid: how many tiles one screen shows, and how the user picks that layout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "port")
class MultiviewLayoutManagerTest {

    /**
     * Makes count plain Views and binds nothing, since only the number of items matters to the
     * layout.
     */
    private class Tiles(private val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount() = count
    }

    /**
     * EXACTLY specs give the grid the asked size whatever the activity window is; the layout call
     * is what runs the layout manager.
     */
    private fun layOut(layoutManager: MultiviewLayoutManager, width: Int, height: Int): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grid = RecyclerView(activity)
        grid.layoutManager = layoutManager
        grid.adapter = Tiles(20)
        activity.setContentView(grid)
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, width, height)
        return grid
    }

    /**
     * Left, top, width and height of the laid-out view at that position; throws through !! if that
     * position has no view on screen.
     */
    private fun RecyclerView.boundsOf(position: Int): List<Int> {
        val view = layoutManager!!.findViewByPosition(position)!!
        return listOf(view.left, view.top, view.width, view.height)
    }

    @Test
    fun laysOutTheColumnsAndRowsOfTheLayout() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        // Portrait uses 2 columns by 4 rows on 400x800, so each tile is 400/2 = 200 wide and 800/4
        // = 200 high. Position 7 is then column 1, row 3, at (200, 600).
        val grid = layOut(MultiviewLayoutManager(context, MultiviewLayoutConfig(2, 4, 4, 2), false, RecyclerView.VERTICAL), 400, 800)

        assertEquals(listOf(0, 0, 200, 200), grid.boundsOf(0))
        assertEquals(listOf(200, 0, 200, 200), grid.boundsOf(1))
        assertEquals(listOf(0, 200, 200, 200), grid.boundsOf(2))
        assertEquals(listOf(200, 600, 200, 200), grid.boundsOf(7))
        // Exactly one screen of tiles is on screen.
        assertEquals(8, grid.childCount)
    }

    @Test
    fun landscapeUsesTheLandscapeColumnsAndRows() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        val layoutManager = MultiviewLayoutManager(context, MultiviewLayoutConfig(2, 4, 4, 2), false, RecyclerView.VERTICAL)
        // Switched before layout. With 4 columns by 2 rows on 800x400 tiles stay 200x200, so
        // position 3 ends the first row at x 600 and position 4 starts the second at y 200.
        layoutManager.updateSpan(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        val grid = layOut(layoutManager, 800, 400)

        assertEquals(4, layoutManager.spanCount)
        assertEquals(listOf(600, 0, 200, 200), grid.boundsOf(3))
        assertEquals(listOf(0, 200, 200, 200), grid.boundsOf(4))
    }

    @Test
    fun selectorTakesNoLayoutWithMoreTilesThanAllowed() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        val selector = LayoutSelectorView(context)
        val chosen = mutableListOf<String>()
        selector.init(MultiviewLayoutConfig(2, 2, 2, 2), 6, 6, 16, 0)
        selector.setLayoutSelectorViewListener {
            // Each reported layout is recorded as its portrait columns by rows.
            chosen.add("${it.getColumns(Configuration.ORIENTATION_PORTRAIT)}x${it.getRows(Configuration.ORIENTATION_PORTRAIT)}")
        }
        selector.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        selector.layout(0, 0, 600, 600)

        // Touching the cell in column 4, row 4 asks for 16 tiles; column 5, row 4 for 20.
        selector.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 350f, 350f, 0))
        // The move toward a 20-tile cell must report nothing, so the list holds only the down
        // event's 4x4.
        selector.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 450f, 350f, 0))

        assertEquals(listOf("4x4"), chosen)
    }

    @Test
    fun aDeepCopyOfPlaybackEventsKeepsItsEventsWhenTheOriginalChanges() {
        val events = StreamViewPlaybackEvents(streamViewInfo = "Camera 1")
        val copy = events.deepCopy()

        // Only the original is changed after copying; the copy's next playable event must still be
        // SEARCHING.
        events.nextPlayableEvent.update(null)
        events.latestSearchTime = 5_000

        assertEquals(StreamViewPlaybackEvent.PlaybackEventState.SEARCHING, copy.nextPlayableEvent.state)
        assertNotEquals(events, copy)
        assertFalse(copy.isCompleted)
        events.centerTimeEvent.update(null)
        events.nextJumpableEvent.update(null)
        events.previousJumpableEvent.update(null)
        // Updating the remaining three events makes the original completed, while the copy, with
        // none updated, was checked above as not completed.
        assertTrue(events.isCompleted)
    }
}
