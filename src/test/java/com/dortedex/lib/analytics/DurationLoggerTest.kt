/*
 * Drives DurationLogger with a settable clock to check relative laps and active-time measurements.
 */
package com.dortedex.lib.analytics

import android.app.Application
import com.dortedex.lib.analytics.events.constants.CoreParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DurationLoggerTest {

    /**
     * Lets the test set the time DurationLogger reads, so each duration is exact.
     */
    private class FakeTime(var now: Long) : TimeProvider {
        override fun currentTimeMillis() = now
    }

    @Test
    fun relativeLapsMeasureFromThePreviousLapAndActiveTimeSkipsInactivePeriods() {
        val time = FakeTime(1_000)
        DurationLogger.startRelativeMeasurement("startup", time)
        time.now = 1_300
        DurationLogger.lapTimeMeasurement("startup", "login")
        time.now = 1_800
        val relative = DurationLogger.stopMeasurement("startup", CoreParam.STARTUP_TIME)!!
        // The lap is 1300 − 1000 = 300 ms; the stop at 1800 is measured from that lap, giving 1800
        // − 1300 = 500 ms.
        assertEquals(300L, relative.getLong("login"))
        assertEquals(500L, relative.getLong("startup_time"))
        assertEquals("relative", relative.getString(Measurement.MEASUREMENT_TYPE_PARAM_NAME))
        // The first stop removed the measurement, so stopping it again returns null.
        assertNull(DurationLogger.stopMeasurement("startup"))

        time.now = 0
        DurationLogger.startActiveTimeMeasurement("call", time, active = true)
        time.now = 100
        DurationLogger.setActiveTimeState("call", false)
        time.now = 400
        DurationLogger.setActiveTimeState("call", true)
        time.now = 450
        val active = DurationLogger.stopMeasurement("call")!!
        // Active from 0 to 100 and from 400 to 450 gives 100 + 50 = 150 ms, while the total time
        // is 450 ms.
        assertEquals(150L, active.getLong("active_time"))
        assertEquals(450L, active.getLong("time"))
    }
}
