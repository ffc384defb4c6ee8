/*
 * Receives the identity provider's redirect and logs its URI with the authorization code masked.
 * It then publishes a Redirect event that records the scheme and whether a non-empty code came
 * back. Finally it forwards the URI to AppAuth's response handling and closes itself.
 */
package com.dortedex.authenticator.data.appauth

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.dortedex.authenticator.domain.valueobject.RedirectInfo
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationManagementActivity

/**
 * Activity that receives the authorization redirect from the Identity Provider, publishes it on the
 * [SignInEventBus] and hands the response on to AppAuth.
 */
class RedirectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookbehind masks everything after "code=" to the end, so later parameters are hidden
        // too: "app:/cb?code=abc&state=x" logs as "app:/cb?code=<redacted>".
        AxisLog.v(
            "Got auth redirect callback: ${
                intent.data.toString()
                    .replace(Regex("(?<=code=)[^&]*.*"), "<redacted>")
            }"
        )
        val code = intent.data?.getQueryParameter("code")
        val redirectInfo = RedirectInfo(intent.data?.scheme, !code.isNullOrEmpty())

        // Blocking ensures the event is offered before AppAuth takes over.
        runBlocking {
            SignInEventBus.instance.eventFlow.emit(SignInEventBus.SignInEvent.Redirect(redirectInfo))
        }
        startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, intent.data))
        finish()
    }
}
