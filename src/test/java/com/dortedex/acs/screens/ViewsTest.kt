package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The views tab lists the server's root folder (views whose cameras belong to the current system, and
 * folders); a folder opens with its own views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class ViewsTest {

    /** Views reference cameras by device id ("<camera>_<server id>"), as the app parses them. */
    @get:Rule
    val server = StandInServer(File("src/test/resources/screens/views.json"))

    @Test
    fun rootFolderIsListedAndAFolderOpens() {
        val (driver, _) = AppWithSystem.launch(server)
        driver.step("tap:navigation_views")
        driver.settle(Duration.ofSeconds(2))
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Entrance", "Outdoor")))

        driver.step("tap:Outdoor")
        driver.settle(Duration.ofSeconds(2))
        assertTrue(driver.texts().toString(), "Yard" in driver.texts())
        assertTrue(driver.texts().toString(), "Entrance" !in driver.texts())
    }
}
