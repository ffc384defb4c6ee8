package com.dortedex.acs.screens

import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.run.AppDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Adding a server, as the app leads there: manage systems, "Add system", discovery, "Add system
 * manually", then the creator's fields and its done button; the system is stored with its cameras.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class SystemCreatorTest {

    @get:Rule
    val server = StandInServer()

    private fun openCreator(): AppDriver {
        val driver = AppDriver(null).launch()
        val context = driver.currentActivity()!!
        driver.step("tap:" + context.getString(R.string.manage_systems_add_system))
        driver.step("tap:" + context.getString(R.string.add_system_manually))
        return driver
    }

    @Test
    fun invalidAddressShowsTheFieldError() {
        val driver = openCreator()
        driver.step("type:edit_address=no such host")
        driver.step("type:edit_port=29204")
        driver.step("type:edit_username=admin")
        driver.step("type:edit_pass=secret")
        driver.step("tap:btn_done")
        val error = driver.currentActivity()!!.getString(R.string.error_invalid_address)
        assertTrue(driver.texts().toString(), error in driver.texts())
        assertEquals(0, runBlocking { AcsRoomDatabase.getInstance().systemInfoDao().getCount().first() })
    }

    @Test
    fun addingAServerStoresItWithItsCertificateAndListsIt() {
        val driver = openCreator()
        // One user and one password field, no edit-mode version fields, and the intro ends in one full stop.
        val context = driver.currentActivity()!!
        assertTrue(driver.texts().toString(), context.getString(R.string.api_version_title) !in driver.texts())
        for (hint in listOf(R.string.username_hint, R.string.password_hint)) {
            assertEquals(driver.texts().toString(), 1, driver.texts().count { it == "[" + context.getString(hint) + "]" })
        }
        assertTrue(driver.texts().toString(), driver.texts().any { it.endsWith("user account.") })
        driver.step("type:edit_address=127.0.0.1")
        driver.step("type:edit_port=${server.port}")
        driver.step("type:edit_username=admin")
        driver.step("type:edit_pass=secret")
        driver.step("tap:btn_done")
        driver.settle(Duration.ofSeconds(3))
        // The first certificate of a new server is shown with its fingerprint and accepted.
        driver.find(driver.currentActivity()!!.getString(R.string.dialog_certificate_connect_button))
            ?.let { driver.step("tap:" + driver.currentActivity()!!.getString(R.string.dialog_certificate_connect_button)) }
        driver.settle(Duration.ofSeconds(2))

        val stored = runBlocking { AcsRoomDatabase.getInstance().systemInfoDao().getAll().first() }
        assertEquals(1, stored.size)
        assertEquals("Office", stored[0].name)
        assertEquals(server.fingerprint, stored[0].fingerprint?.uppercase())
        driver.step("tap:Not now")
        driver.settle(Duration.ofSeconds(2))
        // On to multiview: each of the server's two cameras is stored once, however many camera fetches ran.
        val cameras = runBlocking { AcsRoomDatabase.getInstance().cameraDao().getAllForSystem(stored[0].databaseId).first() }
        assertEquals(listOf("cam-entrance", "cam-yard"), cameras.map { it.camera.cameraId }.sortedBy { it })
    }
}
