package com.dortedex.acs.application

import android.app.Activity
import android.os.Looper
import com.dortedex.acs.IsInBackground
import com.dortedex.acs.run.AppDriver
import com.dortedex.lib.media.ContextProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AcsApplicationTest {

    /**
     * The manifest's Application hands its context to the holders that read it, and the app's
     * foreground state follows the activities (ProcessLifecycleOwner started by the manifest's
     * initializer, IsInBackground registered at start).
     */
    @Test
    fun startSetsTheContextsAndFollowsTheForeground() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AcsApplication)
        assertSame(app, AcsApplication.context)
        assertSame(app, ContextProvider.context)

        AppDriver.startProviders()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(IsInBackground.value.value)

        activity.pause().stop()
        // ProcessLifecycleOwner reports the stop after its short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(IsInBackground.value.value)

        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(IsInBackground.value.value)
    }
}
