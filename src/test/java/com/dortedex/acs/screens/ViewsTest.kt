package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

/** The views tab lists the views the server has for the current system. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class ViewsTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun serverViewsAreListed() {
        val (driver, _) = AppWithSystem.launch(server)
        driver.step("tap:navigation_views")
        driver.settle(Duration.ofSeconds(2))
        assertTrue(driver.texts().toString(), "Entrance" in driver.texts())
    }
}
