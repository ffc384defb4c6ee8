package com.dortedex.acs.run

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.screens.AppWithSystem
import com.dortedex.acs.video.live.LivePagerActivity
import com.dortedex.acs.video.playback.PlaybackPagerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start, as the start command does it: the manifest's Application, then the launcher intent. With
 * no server added the first screen is manage systems, which hides the four tabs; with a system
 * stored the app opens multiview with the tabs shown, and each tab answers a tap; a tile opens live,
 * live opens playback, and back returns to multiview.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class StartAppTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun launcherOpensManageSystemsWithTheFourTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is AcsApplication)
        assertSame(RuntimeEnvironment.getApplication(), AcsApplication.getContext())

        val driver = AppDriver(null).launch()
        val activity = driver.currentActivity() as FragmentActivity
        assertTrue(activity is MainActivity)

        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as NavHostFragment
        assertEquals(R.id.navigation_manage_systems, navHost.navController.currentDestination?.id)

        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(View.GONE, navView.visibility)
        val tabs = (0 until navView.menu.size()).map { navView.menu.getItem(it).itemId }
        assertEquals(listOf(R.id.navigation_multiview, R.id.navigation_views, R.id.navigation_notifications, R.id.navigation_more), tabs)
    }

    @Test
    fun tappingATabOpensItsScreen() {
        val (driver, _) = AppWithSystem.launch(server)
        val activity = driver.currentActivity() as FragmentActivity
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as NavHostFragment
        // Multiview first asks about notifications (once); "Not now" returns to it.
        assertEquals(driver.texts().toString(), R.id.navigation_permission_rationale, navHost.navController.currentDestination?.id)
        driver.step("tap:Not now")
        assertEquals(driver.texts().toString(), R.id.navigation_multiview, navHost.navController.currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)
        // The grid shows the system's cameras (the stand-in's example data has two).
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Entrance", "Yard")))

        driver.step("tap:navigation_more")
        assertEquals(R.id.navigation_more, navHost.navController.currentDestination?.id)
        driver.step("tap:navigation_views")
        assertEquals(R.id.navigation_views, navHost.navController.currentDestination?.id)
        // Every tab stands on multiview, so back returns there.
        driver.step("back")
        assertEquals(R.id.navigation_multiview, navHost.navController.currentDestination?.id)
    }

    @Test
    fun aTileOpensLiveWhosePlaybackButtonOpensPlaybackAndBackReturnsToMultiview() {
        val (driver, _) = AppWithSystem.launch(server)
        val main = driver.currentActivity()!!
        driver.step("tap:Not now")
        // A tile's name lies under the tile's overlay, which takes the tap and starts live.
        driver.step("tap:Entrance")
        val live = driver.currentActivity()
        assertTrue(live is LivePagerActivity)
        // Only live's window is shown: the grid below it (with Yard) is hidden.
        assertTrue(driver.texts().toString(), "Entrance" in driver.texts() && "Yard" !in driver.texts())

        // Live starts playback on the same camera and finishes itself.
        driver.step("tap:" + main.getString(R.string.live_action_playback))
        val playback = driver.currentActivity() as PlaybackPagerActivity
        assertTrue(live!!.isDestroyed)
        driver.step("swipe:left")
        assertEquals(1, playback.findViewById<ViewPager>(R.id.video_pager).currentItem)
        driver.step("back")
        assertSame(main, driver.currentActivity())
    }

    @Test
    fun aRejectedPasswordThrowsTheUserOutToManageSystems() {
        // The stored password no longer matches the server's.
        val id = AppWithSystem.store(server, "Office")
        AccountPrefsHelper.getInstance().setUserInfo(id, "admin", "changed")
        SharedPrefsHelper.getInstance().currentSystem = id

        val driver = AppDriver(null).launch()
        driver.step("wait:2")
        val activity = driver.currentActivity() as FragmentActivity
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as NavHostFragment
        assertTrue(driver.texts().toString(), activity.getString(R.string.error_unauthorized) in driver.texts())
        assertEquals(R.id.navigation_manage_systems, navHost.navController.currentDestination?.id)
        assertEquals(-1L, SharedPrefsHelper.getInstance().currentSystem)
    }
}
