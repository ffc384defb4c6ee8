package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import org.json.JSONObject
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

    /** The same views, and in the root folder two web pages that come without an address. */
    @get:Rule
    val serverWithBareWebPages = StandInServer(File.createTempFile("views", ".json").apply {
        deleteOnExit()
        val data = JSONObject(File("src/test/resources/screens/views.json").readText())
        val views = data.getJSONArray("views")
        views.getJSONObject(0).getJSONObject("RootFolderParameters").getJSONArray("LayoutItems")
            .put(JSONObject().put("LayoutItemId", "i-4").put("ViewId", "view-intranet").put("ViewType", "WebPage"))
            .put(JSONObject().put("LayoutItemId", "i-5").put("ViewId", "view-wiki").put("ViewType", "WebPage"))
        views.put(JSONObject().put("ViewId", "view-intranet").put("ViewType", "WebPage")
            .put("WebPageParameters", JSONObject().put("Name", "Intranet")))
        views.put(JSONObject().put("ViewId", "view-wiki").put("ViewType", "WebPage"))
        writeText(data.toString())
    })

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

    @Test
    fun webPagesWithoutAnAddressLeaveTheOtherViewsListed() {
        val (driver, _) = AppWithSystem.launch(serverWithBareWebPages)
        driver.step("tap:navigation_views")
        driver.settle(Duration.ofSeconds(2))
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Entrance", "Outdoor")))
    }
}
