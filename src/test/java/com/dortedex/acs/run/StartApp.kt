/*
 * The start command (host side, no app logic). Starts the app under Robolectric from its launcher
 * intent, then plays the steps given in -Dsteps, separated by ';':
 *   tap:<text or id>   type:<id or hint>=<text>   swipe:left|right   back   wait:<seconds>   link:<url>
 * An activity that the app starts opens on top, and the steps go on there; back returns to the one below.
 * After the start and after each step it prints the texts the screen shows and writes a PNG into
 * -Dshots (default target/start-shots). Run it with
 *   mvn -B -q test -Dtest=StartApp -Dsteps="tap:Add system;tap:Add system manually;..."
 * (README.md has the whole example: each run starts with fresh app data, so on manage systems, which
 * hides the tabs until a system is added; its name matches none of surefire's default test patterns,
 * so plain `mvn test` leaves it out). -Dcloud=<URL of the cloud web service stand-in> points the
 * app's cloud requests at it, as the tests do: the hosts it asks for the cloud's site resources
 * (which name the sign-in and cloud web service hosts) and the remote-access API host.
 */
package com.dortedex.acs.run

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.remote.CloudAccount
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-hdpi", shadows = [ShadowDeviceTextureView::class])
class StartApp {

    private val shown = HashSet<Notification>()

    @Test
    fun start() {
        System.getProperty("cloud")?.let { cloud ->
            CloudAccount.hosts().apply { clear(); add(cloud) }
            RemoteAccessSubscriptionModel.requestHost = "${cloud.trimEnd('/')}/"
        }
        val steps = System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The phone lets the app run without battery optimization: the system's list that the app's
        // "Battery optimization" opens is no screen of the app.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val driver = AppDriver(File(System.getProperty("shots") ?: "target/start-shots"), runsServices = true)
        driver.launch()
        show(driver, "start")
        for (step in steps) {
            driver.step(step)
            show(driver, step)
        }
    }

    private fun show(driver: AppDriver, label: String) {
        val activity = driver.currentActivity()
        println("== $label  (${activity?.javaClass?.simpleName ?: "no activity"})")
        driver.texts().forEach { println("   $it") }
        // The notifications posted since the last screen, as the phone's notification shade shows them.
        val manager = ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)
        shadowOf(manager).allNotifications.filter { shown.add(it) && it.extras.getCharSequence(Notification.EXTRA_TITLE) != null }.forEach {
            println("   notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        driver.screenshot(label)?.let { println("   screenshot: ${it.path}") }
    }
}
