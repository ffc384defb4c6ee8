package com.dortedex.acs.screens

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.run.AppDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Manage systems, as the app opens it with no system selected: the stored systems are listed, the
 * info icon opens the system in the editor, the editor's remove action deletes it, and tapping a
 * system enters it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class ManageSystemsTest {

    /**
     * Used only by the second test; the first never contacts a server.
     */
    @get:Rule
    val server = StandInServer()

    @Test
    fun storedSystemIsListedEditedAndRemoved() {
        val dao = AcsRoomDatabase.getInstance().systemInfoDao()
        // Room rejects queries on the main thread unless configured otherwise, so the insert runs
        // on the IO dispatcher; it returns the new row's id.
        val id = runBlocking(Dispatchers.IO) {
            dao.insert(
                SystemInfo.Builder().name("Office").address("192.0.2.10").port(29204L)
                    .username("admin").password("secret").nbrOfCameras(2).build().toSystemInfoEntity()
            )
        }

        val driver = AppDriver(null).launch()
        assertTrue(driver.texts().toString(), "Office" in driver.texts())
        // This text is built from nbrOfCameras(2), not from a camera list.
        assertTrue(driver.texts().toString(), "2 cameras" in driver.texts())

        driver.step("tap:system_edit_icon")
        val address = driver.find("edit_address") as android.widget.EditText
        assertEquals("192.0.2.10", address.text.toString())

        // The remove action is a menu item with no text the driver can tap, so it is clicked
        // through the activity's shadow; the yes tap then confirms the dialog.
        shadowOf(driver.currentActivity()).clickMenuItem(R.id.action_remove)
        driver.settle(java.time.Duration.ofMillis(300))
        driver.step("tap:" + driver.currentActivity()!!.getString(R.string.app_yes))
        driver.settle(java.time.Duration.ofMillis(500))

        // getCount is a Flow, and first() takes its current value; zero means the only row was
        // deleted.
        assertEquals(0, runBlocking { dao.getCount().first() })
        assertTrue(driver.texts().toString(), "Office" !in driver.texts())
        assertTrue(id > 0)
    }

    @Test
    fun tappingAStoredSystemEntersIt() {
        val id = AppWithSystem.store(server, "Office")
        val driver = AppDriver(null).launch()
        driver.step("tap:Office")
        driver.settle(java.time.Duration.ofSeconds(2))
        // Entering a system may first ask whether the app may post notifications (once per process).
        driver.find("Not now")?.let { driver.step("tap:Not now") }

        val activity = driver.currentActivity() as FragmentActivity
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as NavHostFragment
        assertEquals(R.id.navigation_multiview, navHost.navController.currentDestination?.id)
        // Tapping the row makes it current, so the stored id must match.
        assertEquals(id, SharedPrefsHelper.getInstance().currentSystem)
    }
}
