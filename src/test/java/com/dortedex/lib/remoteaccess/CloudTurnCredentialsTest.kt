/*
 * Runs the remote-access client against two Python programs started through StandIn, a web service
 * and a TURN relay that are given the same SECRET. The first test points RemoteAccessManager at
 * the service, resolves the site-resource URLs, fetches a device's TURN credentials through
 * TurnCredentialsTask, and uses them to sign an Allocate on a ControlChannel to the relay. The
 * second test sets the URLs directly instead and expects an unknown serial to come back through
 * the error listener as code 404. Both tests run pending main-looper tasks while they wait.
 */
package com.dortedex.lib.remoteaccess

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData
import com.dortedex.lib.remoteaccess.accws.TurnCredentialsTask
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.turn.ControlChannel
import com.dortedex.lib.remoteaccess.turn.IntegrityData
import com.dortedex.lib.remoteaccess.turn.RequestHelper
import com.dortedex.lib.remoteaccess.turn.ResponseHelper
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Remote access asks the cloud web service (stand-in) for its site resources and then for a
 * device's TURN credentials, and those credentials open an allocation at the relay (stand-in);
 * a device the service does not know is reported as an HTTP error.
 */
@RunWith(RobolectricTestRunner::class)
class CloudTurnCredentialsTest {

    /**
     * Builds the same header for every request except for the HTTP method, which is put into
     * oauth_signature; the URL argument is not used.
     */
    private val oauth = OauthHeaderHelper { url, method -> "OAuth oauth_token=\"user-token\", oauth_signature=\"$method\"" }

    /**
     * Checks done on the test thread and runs pending main-looper tasks between checks;
     * Robolectric's main looper only runs queued work when idled. After 20 seconds check throws
     * IllegalStateException("timed out").
     */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Uses the host already held by SiteResourcesUrlHolder, so that host must be set first. The
     * pair holds whichever result the task reported, with the other side null. The
     * AtomicReferences carry the results from whichever thread the listeners run on back to the
     * test thread.
     */
    private fun fetchCredentials(serial: String): Pair<TurnCredentials?, AccWsErrorData?> {
        val credentials = AtomicReference<TurnCredentials?>()
        val error = AtomicReference<AccWsErrorData?>()
        TurnCredentialsTask(
            TurnCredentialsListener { credentials.set(it) },
            TurnCredentialsErrorListener { error.set(it) },
            oauth,
            SiteResourcesUrlHolder.getAccwsHost(),
            TaskCancellation(),
            mapOf("Client-Signature" to "signature"),
            TurnCredentialsRequestBody(serial, "client-public-key"),
            "/1.0/Client/GetDeviceSignalChannel",
        ).execute()
        // Either listener ends the wait; if neither fires, waitUntil throws after 20 seconds.
        waitUntil { credentials.get() != null || error.get() != null }
        return credentials.get() to error.get()
    }

    @Test
    fun credentialsFromTheCloudServiceOpenAnAllocationAtTheRelay() {
        // The relay starts first because the web service is given its port through --turn. Both
        // get the same --secret, so the credentials the service issues should be accepted by the
        // relay.
        StandIn("stubs/turn-relay/turn_relay.py", "--secret", SECRET).use { relay ->
            StandIn("stubs/cloud-web-service/accws_server.py", "--turn", "127.0.0.1:${relay.port}",
                "--secret", SECRET, "--device", "ACCC8E000001=127.0.0.1:9").use { cloud ->
                val context = ApplicationProvider.getApplicationContext<Context>()
                // The service is the only base URL. After the lookup below, the assertion checks
                // that the resolved web-service host is this same URL.
                RemoteAccessManager.start(oauth, context, listOf("http://127.0.0.1:${cloud.port}"))

                var resourcesDone = false
                val listener = object : SiteResourcesUrlListener {
                    override fun onSiteResourcesUrlsDone() { resourcesDone = true }
                    override fun onError() = error("site resources failed")
                }
                // The same listener object serves as both the done and the error listener.
                // Resolution is asynchronous: onSiteResourcesUrlsDone sets the flag that waitUntil
                // polls, and onError throws.
                SiteResourcesUrlHelper(listener, listener, TaskCancellation()).getSiteResourcesUrlAsync()
                waitUntil { resourcesDone }
                assertEquals("http://127.0.0.1:${cloud.port}", SiteResourcesUrlHolder.getAccwsHost())

                val credentials = fetchCredentials("ACCC8E000001").first!!
                // The signal-server port must be the relay's port, which shows the credentials
                // came from the service started with --turn.
                assertEquals(relay.port, credentials.SignalServerPort)
                assertTrue(credentials.isValid())

                val control = ControlChannel(credentials.SignalServerAddress, credentials.SignalServerPort)
                control.connect()
                // The unsigned Allocate is answered with realm and nonce. These, with the issued
                // username and password, form the IntegrityData that signs the second Allocate. A
                // non-error answer means the relay accepted the service's credentials.
                val challenge = control.sendTurnMessage(RequestHelper.createEmptyAllocateRequest())
                val integrity = IntegrityData(credentials.Username, credentials.Password,
                    ResponseHelper.parseRealmAttribute(challenge), ResponseHelper.parseNonceAttribute(challenge))
                val allocated = control.sendTurnMessage(RequestHelper.createAllocateRequest(integrity))
                assertFalse(allocated.toString(), allocated.isErrorResponse)
                control.close()
            }
        }
    }

    @Test
    fun anUnknownDeviceIsReportedAsAnHttpError() {
        // Only the web service runs here, started without --device. setUrls replaces the resource
        // lookup, so fetchCredentials can go straight to this host.
        StandIn("stubs/cloud-web-service/accws_server.py").use { cloud ->
            SiteResourcesUrlHolder.setUrls("http://127.0.0.1:${cloud.port}", "http://127.0.0.1:${cloud.port}")

            val (credentials, error) = fetchCredentials("UNKNOWN-SERIAL")

            assertEquals(null, credentials)
            // The 404 arrives through the error listener, and the credentials side of the pair
            // stays null.
            assertEquals(404, error!!.errorCode)
        }
    }

    private companion object {
        /**
         * Passed to both the relay and the web service.
         */
        const val SECRET = "cloud-test-secret"
    }
}
