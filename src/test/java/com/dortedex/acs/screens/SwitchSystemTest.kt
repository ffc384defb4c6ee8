package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.application.SharedPrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The system switcher, opened from the current system's name in the toolbar, selects another system.
 * Native graphics: the main screen slides aside to show the switcher only while it is drawn.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class SwitchSystemTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun tappingAnotherSystemSwitchesToIt() {
        val (driver, ids) = AppWithSystem.launch(server, "Office", "Warehouse")
        driver.step("tap:navigation_more")
        driver.step("tap:Office")
        driver.settle(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), "Warehouse" in driver.texts())

        driver.step("tap:Warehouse")
        driver.settle(Duration.ofSeconds(2))
        assertEquals(ids[1], SharedPrefsHelper.getInstance().currentSystem)
    }
}
