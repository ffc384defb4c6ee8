package com.dortedex.acs.oauth

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.remote.CloudAccount
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel
import com.dortedex.acs.run.AppDriver
import com.dortedex.lib.remoteaccess.StandIn
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The cloud-account sign-in as manage systems offers it: "Sign in" opens OAuthActivity, which signs
 * in (OAuth 1.0a) against the sign-in stand-in found through the cloud web service stand-in's site
 * resources; the app then shows the signed-in state and syncs the account's remote systems. Signed
 * in, the remote-access panel shows the account that the cloud web service stand-in answers, also
 * after the phone is turned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class OAuthSignInTest {
    private lateinit var signIn: StandIn
    private lateinit var cloud: StandIn
    private lateinit var savedHosts: List<String>
    private val savedApiHost = RemoteAccessSubscriptionModel.requestHost
    private val blobFile = File.createTempFile("acs-blob", ".json")
    private val accountFile = File.createTempFile("account", ".json")

    @Before
    fun setUp() {
        StandIn.Tls
        signIn = StandIn("stubs/sign-in/oauth_server.py", "--cert", StandIn.Tls.cert, "--key", StandIn.Tls.key,
            "--consumer", "${OAuthConstants.OAUTH_CONSUMER_KEY}:${OAuthConstants.OAUTH_CONSUMER_SECRET}")
        cloud = StandIn("stubs/cloud-web-service/accws_server.py", "--acs-blob", blobFile.path,
            "--oauth", "https://127.0.0.1:${signIn.port}", "--account", accountFile.path)
        savedHosts = CloudAccount.hosts().toList()
        CloudAccount.hosts().apply { clear(); add("http://127.0.0.1:${cloud.port}") }
        RemoteAccessSubscriptionModel.requestHost = "http://127.0.0.1:${cloud.port}/"
        // The account preferences and the signed-in flow are process singletons bound to the files of
        // the test that first used them (FreshProcessState does not forget them): this test starts
        // signed out, on its own files.
        AccountPrefsHelper::class.java.getDeclaredField("helperInstance").apply { isAccessible = true }.set(null, null)
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences(AccountPrefsHelper.AUTH_PREFS_NAME, Context.MODE_PRIVATE)
        prefs.registerOnSharedPreferenceChangeListener(IsSignedIn::class.java.getDeclaredField("listener")
            .apply { isAccessible = true }.get(IsSignedIn) as SharedPreferences.OnSharedPreferenceChangeListener)
        @Suppress("UNCHECKED_CAST")
        (IsSignedIn::class.java.getDeclaredField("flowPrivate").apply { isAccessible = true }
            .get(IsSignedIn) as MutableStateFlow<Boolean>).value = AccountPrefsHelper.getInstance().isSignedInToMyAxis
    }

    @After
    fun tearDown() {
        AccountPrefsHelper.getInstance().myAxisAccessToken = null
        CloudAccount.hosts().apply { clear(); addAll(savedHosts) }
        RemoteAccessSubscriptionModel.requestHost = savedApiHost
        cloud.close()
        signIn.close()
        blobFile.delete()
        accountFile.delete()
    }


    /** The account's camera-station blob: one server and the account's client certificate (PKCS12). */
    private fun saveBlob() {
        val server = JSONObject().put("Id", "remote-1").put("ServerId", "srv-1").put("FriendlyName", "Office")
            .put("CertificateFingerprint", "ab:cd:ef")
        blobFile.writeText(JSONObject().put("ClientCertificate", CloudAccount.clientCertificate)
            .put("ServerInfos", JSONArray().put(server)).toString())
    }

    @Test
    fun signInFromManageSystemsSignsInAndSyncsRemoteSystems() {
        saveBlob()
        val driver = AppDriver(null).launch()
        val main = driver.currentActivity()!!
        val signInText = main.getString(R.string.myaxis_sign_in)
        assertTrue(driver.texts().toString(), signInText in driver.texts())

        // The app starts OAuthActivity for a result; it opens on top, gets a request token and loads
        // the sign-in page in its web view; the page signs the stand-in's user in and redirects to the
        // app's callback, and the app fetches the access token.
        driver.step("tap:$signInText")
        val end = System.currentTimeMillis() + 10_000
        while (AccountPrefsHelper.getInstance().myAxisAccessToken == null && System.currentTimeMillis() < end) driver.step("wait:0.1")
        assertNotNull(AccountPrefsHelper.getInstance().myAxisAccessToken)

        // The sign-in screen closes and its result comes back to manage systems: signed in, and the
        // account's remote system is listed.
        driver.step("wait:0.5")
        assertSame(main, driver.currentActivity())
        val shown = System.currentTimeMillis() + 10_000
        while ("Office" !in driver.texts() && System.currentTimeMillis() < shown) driver.settle(Duration.ofMillis(200))
        val texts = driver.texts()
        assertTrue(texts.toString(), "Office" in texts && signInText !in texts)
        assertNotNull(driver.find("profile_button")?.takeIf { it.isShown })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the panel slides in only while the screen is drawn
    fun remoteAccessPanelShowsTheAccountAndSignOutClearsIt() {
        val driver = launchSignedIn()
        val main = driver.currentActivity()!!

        // The cloud icon opens the panel; the account and the service level come from the cloud.
        val shown = openPanel(driver)
        // All of it is in view beside the main screen, which moved aside.
        val mainScreen = Rect().also { main.findViewById<View>(R.id.main_container).getGlobalVisibleRect(it) }
        val panel = Rect().also { main.findViewById<View>(R.id.remote_access_account).getGlobalVisibleRect(it) }
        assertFalse("$panel under $mainScreen", Rect.intersects(mainScreen, panel))

        driver.step("tap:remote_access_sign_out_button")
        driver.step("tap:" + main.getString(R.string.app_yes))
        driver.settle(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), main.getString(R.string.myaxis_sign_in) in driver.texts() && shown.none { it in driver.texts() })
        assertEquals("", AccountPrefsHelper.getInstance().myAxisUsername)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the panel slides in only while the screen is drawn
    fun remoteAccessPanelShowsTheAccountAfterThePhoneIsTurned() {
        val driver = launchSignedIn()
        // Turned before the panel is opened: the activity and the panel are made anew, the panel's view model kept.
        driver.currentActivity()!!.recreate()
        driver.settle(Duration.ofMillis(500))

        openPanel(driver)
    }

    /**
     * The app started with the cloud's account (Ada Lovelace, Premium) and its blob saved, then signed in after the
     * start (as the sign-in above does), while the panel already lies under manage systems.
     */
    private fun launchSignedIn(): AppDriver {
        accountFile.writeText("""{"email": "ada@example.com", "firstName": "Ada", "lastName": "Lovelace",
            "subscription": {"subscription": "Premium", "relayBytes": 1000, "totalRelayBytes": 4000, "allowRelayTraffic": true}}""")
        saveBlob()
        val driver = AppDriver(null).launch()
        AccountPrefsHelper.getInstance().myAxisAccessToken = OAuthToken("account-1", "secret")
        driver.settle(Duration.ofMillis(500))
        return driver
    }

    /** Opens the panel with the cloud icon and waits until it shows the account; returns its texts. */
    private fun openPanel(driver: AppDriver): List<String> {
        driver.step("tap:profile_button")
        val shown = listOf("ada@example.com", "Ada Lovelace", "Premium")
        val end = System.currentTimeMillis() + 10_000
        while (!driver.texts().containsAll(shown) && System.currentTimeMillis() < end) driver.settle(Duration.ofMillis(200))
        assertTrue(driver.texts().toString(), driver.texts().containsAll(shown))
        return shown
    }

    @Test
    fun anUnreachableCloudEndsSignInWithAnError() {
        cloud.close() // the cloud web service that names the sign-in host is not reachable
        val driver = AppDriver(null).launch()
        val main = driver.currentActivity()!!
        // The sign-in screen opens, fails and closes; its result brings manage systems the error.
        driver.step("tap:" + main.getString(R.string.myaxis_sign_in))
        val end = System.currentTimeMillis() + 10_000
        while (main.getString(R.string.remote_access_sync_error_title) !in driver.texts() && System.currentTimeMillis() < end) driver.step("wait:0.1")
        assertSame(main, driver.currentActivity())
        assertTrue(driver.texts().toString(), main.getString(R.string.remote_access_sync_error_title) in driver.texts())
        assertTrue(main.getString(R.string.myaxis_sign_in) in driver.texts())
    }
}
