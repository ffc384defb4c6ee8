/*
 * Runs one OAuth authorization-code sign-in through AppAuth and reports its outcome as a single
 * event on SignInEventBus. A caller uses start to pack the endpoints, client ID, redirect URI,
 * scopes and extra parameters into intent extras. onCreate rebuilds an AuthorizationRequest from
 * them and picks a launch intent: AppAuth's default browser flow, or, when ephemeral browsing is
 * requested, an ephemeral Custom Tab with a WebView screen as fallback. The request goes to a
 * launcher registered for it, whose callback maps the result code and returned data to a success
 * or failure event, emits it and finishes. The usedWebViewFallback flag links onCreate to that
 * callback and decides how the response is parsed.
 */
package com.dortedex.authenticator.data.appauth

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.lifecycleScope
import com.dortedex.authenticator.data.FallbackWebViewActivity
import com.dortedex.authenticator.data.appauth.SignInEventBus.SignInEvent
import com.dortedex.authenticator.data.appauth.SignInEventBus.SignInEvent.SignInFailure
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.launch
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.browser.BrowserDenyList
import net.openid.appauth.browser.BrowserMatcher
import net.openid.appauth.browser.VersionedBrowserMatcher

class AuthActivity : ComponentActivity() {
    /**
     * Written in onCreate before launching and read later by the result callback to choose between
     * building the response from the returned URI and AppAuth's own intent parsing.
     */
    private var usedWebViewFallback: Boolean = false

    private var pendingRequest: AuthorizationRequest? = null

    private val authServices = mutableListOf<AuthorizationService>()

    // Registers a result callback bound to the given request
    private val authLauncher: (AuthorizationRequest) -> ActivityResultLauncher<Intent> = { authRequest ->
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            AxisLog.d("Got auth launcher callback")
            // The run block yields exactly one event for every result. OK with a URI becomes
            // success, AuthError if an ephemeral redirect carries an error or a different state,
            // or UnknownError if no response can be built. CANCELED becomes
            // UserCancelled. Any other code becomes AuthError when the intent carries an
            // AuthorizationException, and UnknownError otherwise.
            val finishEvent = run {
                val intent = result.data
                when (result.resultCode) {
                    RESULT_OK -> {
                        val uri = result.data?.data
                        if (uri == null) {
                            SignInFailure(SignInEvent.ErrorReason.UnknownError)
                        } else if (usedWebViewFallback && uri.getQueryParameter(AuthorizationException.PARAM_ERROR) != null) {
                            SignInFailure(SignInEvent.ErrorReason.AuthError(AuthorizationException.fromOAuthRedirect(uri), result.resultCode))
                        } else {
                            val response = when {
                                // In the ephemeral path the returned data is the redirect URI
                                // itself, so the response is built against the original request
                                // from that URI's query. Otherwise AppAuth reads the response it
                                // placed in the intent extras.
                                usedWebViewFallback -> AuthorizationResponse.Builder(authRequest).fromUri(uri).build()
                                else -> AuthorizationResponse.fromIntent(intent!!)
                            }

                            if (response == null) SignInFailure(SignInEvent.ErrorReason.UnknownError)
                            else if (usedWebViewFallback && response.state != authRequest.state) SignInFailure(SignInEvent.ErrorReason.AuthError(AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH, result.resultCode))
                            else SignInEvent.SignInSuccess(response)
                        }
                    }
                    RESULT_CANCELED -> SignInFailure(SignInEvent.ErrorReason.UserCancelled)
                    else -> {
                        val authException = AuthorizationException.fromIntent(intent)
                        if (authException == null) {
                            SignInFailure(SignInEvent.ErrorReason.UnknownError)
                        } else {
                            SignInFailure(SignInEvent.ErrorReason.AuthError(authException, result.resultCode))
                        }
                    }
                }
            }

            AxisLog.d("Sign in completed, sending event: ${finishEvent}")
            // Emission runs in a coroutine so the callback need not suspend; the activity then
            // finishes on every result path.
            lifecycleScope.launch { SignInEventBus.instance.eventFlow.emit(finishEvent) }

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.getString(SAVED_REQUEST_KEY)?.let { savedRequest ->
            val restoredRequest = AuthorizationRequest.jsonDeserialize(savedRequest)
            pendingRequest = restoredRequest
            usedWebViewFallback = savedInstanceState.getBoolean(SAVED_WEBVIEW_FALLBACK_KEY, false)
            authLauncher(restoredRequest)
            return
        }

        // Any missing string extra makes onCreate return early: nothing is launched and no event
        // is emitted. Only the ephemeral flag has a default, false.
        val authenticationUrl = intent.getStringExtra(AUTHENTICATION_URL_KEY)?.let { Uri.parse(it) } ?: return
        val tokenManagementUrl = intent.getStringExtra(TOKEN_MANAGEMENT_URL_KEY)?.let { Uri.parse(it) } ?: return
        val redirectUri = intent.getStringExtra(REDIRECT_URI_KEY)?.let { Uri.parse(it) } ?: return
        val clientId = intent.getStringExtra(CLIENT_ID_KEY) ?: return
        val ephemeralBrowser = intent.getBooleanExtra(EPHEMERAL_BROWSER_KEY, false)
        val scopes = intent.getStringExtra(SCOPES_KEY) ?: return

        // From API 33 the typed getSerializableExtra overload is used, and older versions use the
        // deprecated untyped one; both results are cast unchecked to a String-to-String map.
        val additionalParameters = intent.run {
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                (getSerializableExtra(ADDITIONAL_PARAMETERS_KEY) as HashMap<String, String>)
            } else {
                @Suppress("UNCHECKED_CAST")
                getSerializableExtra(ADDITIONAL_PARAMETERS_KEY, HashMap::class.java) as HashMap<String, String>
            }
        }

        val serviceConfiguration = AuthorizationServiceConfiguration(authenticationUrl, tokenManagementUrl)
        val authRequestBuilder = AuthorizationRequest.Builder(serviceConfiguration, clientId, ResponseTypeValues.CODE, redirectUri)

        // PROMPT asks the server for a fresh login. The scope string is passed on as given, and
        // the additional parameters are added to the authorization URL.
        val request = authRequestBuilder
            .setScope(scopes)
            .setPrompt(PROMPT)
            .setAdditionalParameters(additionalParameters)
            .build()

        // Default flow: any exception while building the AppAuth intent is reported as
        // NoBrowserFound, and the activity finishes before anything is launched.
        val signInIntent = when (ephemeralBrowser) {
            false -> runCatching { createSignInIntent(request) }.getOrElse {
                val finishEvent = SignInFailure(SignInEvent.ErrorReason.NoBrowserFound)
                AxisLog.w("No browser found, sending event: ${finishEvent}")
                finishWithFailure(finishEvent)
                return
            }
            true -> {
                // browserPackage is null when no installed browser supports ephemeral Custom Tabs.
                // Any exception while building the Custom Tab intent makes the WebView intent the
                // one launched.
                val browserPackage = getCustomTabsEphemeralBrowserPackageName()
                val eventualCustomTabIntent = runCatching {
                    createCustomTabsIntent(request, browserPackage)
                }
                // Set in this branch whichever intent ends up launched, so the callback always
                // parses the ephemeral result from the returned URI.
                usedWebViewFallback = true
                val redirectUrl = redirectUri.toString()
                // The WebView intent is built every time, even when the Custom Tab intent succeeds
                // and is used instead.
                val webViewIntent = createWebViewIntent(request, redirectUrl)

                eventualCustomTabIntent.getOrDefault(webViewIntent)
            }
        }

        // The launcher is registered here during onCreate, because registerForActivityResult must
        // be called before the activity reaches the started state.
        pendingRequest = request
        authLauncher(request).launch(signInIntent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingRequest?.let { outState.putString(SAVED_REQUEST_KEY, it.jsonSerializeString()) }
        outState.putBoolean(SAVED_WEBVIEW_FALLBACK_KEY, usedWebViewFallback)
    }

    override fun onDestroy() {
        authServices.forEach { it.dispose() }
        authServices.clear()
        super.onDestroy()
    }

    /**
     * Creates a platform default implementation for authentication.
     *
     * See [AuthorizationService.getAuthorizationRequestIntent] for docs.
     */
    private fun createSignInIntent(authRequest: AuthorizationRequest): Intent {
        // AppAuth never picks the Firefox browser or Firefox Custom Tab here, since both are in
        // the deny list.
        val appAuthConfiguration = AppAuthConfiguration.Builder()
            .setBrowserMatcher(excludedBrowsers)
            .build()

        val authService = AuthorizationService(applicationContext, appAuthConfiguration)
        authServices.add(authService)
        return authService.getAuthorizationRequestIntent(authRequest)
    }

    /**
     * Asks for a Custom Tab with sharing off and ephemeral browsing on, then pins the resulting
     * intent to the chosen package. When the package name is null, setPackage leaves the intent
     * unpinned.
     */
    private fun createCustomTabsIntent(authRequest: AuthorizationRequest, customTabsPackageName: String?): Intent {
        val appAuthConfiguration = AppAuthConfiguration.Builder()
            .setBrowserMatcher(customTabsPackageNameMatcher(customTabsPackageName))
            .build()
        val authService = AuthorizationService(applicationContext,appAuthConfiguration)
        authServices.add(authService)

        val customTabsIntent = authService.createCustomTabsIntentBuilder()
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setEphemeralBrowsingEnabled(true)
            .build()

        return authService.getAuthorizationRequestIntent(authRequest, customTabsIntent)
            .setPackage(customTabsPackageName)
    }

    private fun createWebViewIntent(authRequest: AuthorizationRequest, redirectUrl: String): Intent {
        // The full authorization URL, carrying every request parameter, is handed to
        // FallbackWebViewActivity together with the redirect URL as a plain string.
        val authUri = authRequest.toUri().toString()
        return FallbackWebViewActivity.createIntent(this, authUri, redirectUrl)
    }

    /**
     * Lists every activity that handles ACTION_VIEW for a generic https URL and keeps the packages
     * that report ephemeral browsing support. CustomTabsClient then picks one, and passing true
     * stops the default browser from getting priority. Returns null when no package qualifies.
     */
    private fun getCustomTabsEphemeralBrowserPackageName(): String? {
        val url = "https://www.example.com"

        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // MATCH_ALL widens the query so that browsers other than the default handler are listed
        // too.
        val resolveInfos = packageManager.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)

        val customTabsPackages = resolveInfos.map { it.activityInfo.packageName }
        val ephemeralSupportedPackages = customTabsPackages.mapNotNull { packageName ->
            packageName.takeIf { CustomTabsClient.isEphemeralBrowsingSupported(this, packageName) }
        }

        val ephemeralBrowser = CustomTabsClient.getPackageName(this, ephemeralSupportedPackages, true)
        if (ephemeralBrowser != null) {
            AxisLog.d("Found ephemeral browser support in package: ${ephemeralBrowser}")
        } else {
            AxisLog.w("No ephemeral browser support found")
        }
        return ephemeralBrowser
    }

    /**
     * Called only for the no-browser case in onCreate. Like the result callback, it emits on the
     * shared flow and then finishes.
     */
    private fun finishWithFailure(failureEvent: SignInEvent.SignInFailure) {
        AxisLog.e("Authorization failed, sending event: ${failureEvent}")

        lifecycleScope.launch { SignInEventBus.instance.eventFlow.emit(failureEvent) }
        finish()
    }

    companion object {
        const val AUTHENTICATION_URL_KEY = "authenticationUrl"
        private const val TOKEN_MANAGEMENT_URL_KEY = "tokenManagementUrl"
        const val REDIRECT_URI_KEY = "redirectUri"
        private const val CLIENT_ID_KEY = "clientId"
        private const val EPHEMERAL_BROWSER_KEY = "ephemeralBrowser"
        private const val PROMPT = "login"
        private const val ADDITIONAL_PARAMETERS_KEY = "additionalParameters"
        private const val SCOPES_KEY = "scopes"
        private const val SAVED_REQUEST_KEY = "savedAuthRequest"
        private const val SAVED_WEBVIEW_FALLBACK_KEY = "savedUsedWebViewFallback"

        /**
         * Deny list applied by createSignInIntent, and also consulted by
         * customTabsPackageNameMatcher.
         */
        private val excludedBrowsers = BrowserDenyList(
            VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB,
            VersionedBrowserMatcher.FIREFOX_BROWSER,
        )

        private val customTabsPackageNameMatcher = { packageName: String? ->
            BrowserMatcher { descriptor ->
                descriptor.packageName == packageName && excludedBrowsers.matches(descriptor)
            }
        }

        /**
         * Starts the authentication activity.
         *
         * @param context The context to start from.
         * @param authenticationUrl The authentication URL.
         * @param tokenManagementUrl The token management URL.
         * @param clientId The client ID.
         * @param redirectUri The redirect URI.
         * @param useEphemeralBrowser Whether to use an ephemeral browser.
         * @param additionalParameters Extra parameters for the authorization request.
         * @param scopes The requested scopes.
         */
        fun start(
            context: Context,
            authenticationUrl: String,
            tokenManagementUrl: String,
            clientId: String,
            redirectUri: String,
            useEphemeralBrowser: Boolean = false,
            additionalParameters: HashMap<String, String>,
            scopes: String
        ) {
            // These keys must match the ones read in onCreate. additionalParameters travels as a
            // Serializable HashMap.
            val authIntent = Intent(context, AuthActivity::class.java).apply {
                putExtra(AUTHENTICATION_URL_KEY, authenticationUrl)
                putExtra(TOKEN_MANAGEMENT_URL_KEY, tokenManagementUrl)
                putExtra(CLIENT_ID_KEY, clientId)
                putExtra(REDIRECT_URI_KEY, redirectUri)
                putExtra(EPHEMERAL_BROWSER_KEY, useEphemeralBrowser)
                putExtra(ADDITIONAL_PARAMETERS_KEY, additionalParameters)
                putExtra(SCOPES_KEY, scopes)
                // Start in a new task without a transition animation
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            // FLAG_ACTIVITY_NEW_TASK is what allows start to be called with a non-activity
            // context, such as the application context.
            context.startActivity(authIntent)
        }
    }
}
