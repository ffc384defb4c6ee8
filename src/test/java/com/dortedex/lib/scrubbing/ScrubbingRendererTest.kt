/*
 * Tests ScrubbingRenderer and ScrubbingCache with 4×4 JPEGs encoded in memory. The renderer test
 * uses a SourceProvider that records each requested timestamp and answers at once, then waits on
 * the main looper until the ImageView shows a drawable. The cache tests call storeFrame and
 * getFrame directly to check eviction with a limit of two, and how a miss falls back to a nearby
 * stored second.
 */
package com.dortedex.lib.scrubbing

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScrubbingRendererTest {

    private fun jpeg(): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    private fun frame(millis: Long) = ByteArrayFrame(jpeg(), ScrubFrameData(millis))

    /**
     * Does not fail on timeout; it idles once more and leaves the failure to the assertions that
     * follow.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fetchedFrameIsShownCachedAndServedFromTheCacheNextTime() {
        val requested = mutableListOf<Long>()
        val provider = object : SourceProvider {
            override fun getSource(scrubFrameData: ScrubFrameData, result: (ScrubbingSource?) -> Unit) {
                requested.add(scrubFrameData.timestamp)
                result(ScrubbingSource(jpeg(), scrubFrameData.timestamp))
            }
        }
        val cache = ScrubbingCache()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(activity)
        activity.setContentView(view)
        val renderer = ScrubbingRenderer(view, provider, cache, 0.0)

        renderer.render(ScrubFrameData(10_000))
        waitFor { view.drawable != null }
        assertNotNull(view.drawable)
        assertNotNull(cache.getFrame(10_000))

        // Clearing the drawable means the wait below only ends when the second render sets a new
        // one.
        view.setImageDrawable(null)
        renderer.render(ScrubFrameData(10_400))
        waitFor { view.drawable != null }

        assertNotNull(view.drawable)
        // The second render at 10_400 never reached the provider, so it was served from the frame
        // cached at 10_000.
        assertEquals(listOf(10_000L), requested)
    }

    @Test
    fun leastRecentlyUsedFrameIsEvictedBeyondTheLimit() {
        val cache = ScrubbingCache(2)
        cache.adaptPrecision(0)
        val first = frame(1_000)
        val second = frame(2_000)
        val third = frame(3_000)
        cache.storeFrame(1_000, first)
        cache.storeFrame(2_000, second)
        // Reading 1_000 makes it the most recently used entry, so storing the third frame evicts
        // 2_000 instead.
        cache.getFrame(1_000)
        cache.storeFrame(3_000, third)

        assertSame(first, cache.getFrame(1_000))
        assertNull(cache.getFrame(2_000))
        assertSame(third, cache.getFrame(3_000))
    }

    @Test
    fun withPrecisionAMissFallsBackToTheNearestCachedSecond() {
        val cache = ScrubbingCache(10, 10)
        val stored = frame(20_000)
        cache.storeFrame(20_000, stored)

        // The miss at 26_000 returns the frame stored at 20_000, but 45_000 finds nothing.
        assertSame(stored, cache.getFrame(26_000))
        assertNull(cache.getFrame(45_000))
    }
}
