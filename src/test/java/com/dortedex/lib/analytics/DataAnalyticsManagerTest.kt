/*
 * Checks DataAnalyticsManager through its log output. With AxisLog on, events are read back from
 * Robolectric's ShadowLog, and only those logged after enable(true) should appear. Each appears as
 * category_event with its parameters, keys in alphabetical order, as the expected strings show.
 */
package com.dortedex.lib.analytics

import android.app.Application
import android.os.Bundle
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.log.AxisLog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataAnalyticsManagerTest {

    /**
     * Keeps lines tagged "Axis" that contain " Event " and returns the text after that marker,
     * e.g. "playback_snapshot {event_type=feature, value=2}".
     */
    private fun analyticsLines() =
        ShadowLog.getLogs().filter { it.tag == "Axis" && it.msg.contains(" Event ") }.map { it.msg.substringAfter(" Event ") }

    @After
    fun tearDown() {
        // Both switches are global, so they are reset to keep later tests from logging.
        DataAnalyticsManager.instance.enable(false)
        AxisLog.isEnabled = false
    }

    @Test
    fun eventsAreCollectedOnlyWhileEnabledWithTypeAndStatus() {
        AxisLog.isEnabled = true
        val manager = DataAnalyticsManager.getInstance()
        manager.logEvent(CoreCategory.PLAYBACK, CoreEvent.SNAPSHOT, 1, EventType.FEATURE)
        // Logging is on but analytics is not yet enabled, so no event line is expected.
        assertEquals(emptyList<String>(), analyticsLines())

        DataAnalyticsManager.instance.enable(true)
        manager.logEvent(CoreCategory.PLAYBACK, CoreEvent.SNAPSHOT, 2, EventType.FEATURE)
        manager.logEvent(
            category = CoreCategory.AUTH, event = CoreEvent.SIGN_IN,
            params = Bundle().apply { putInt(CoreParam.RETRY_COUNT, 3) },
            eventType = EventType.INFO, status = Status.error("timeout"),
        )
        assertEquals(
            listOf(
                "playback_snapshot {event_type=feature, value=2}",
                "auth_signin {event_type=info, reason=timeout, retry_count=3, status=error}",
            ),
            analyticsLines()
        )
    }
}
