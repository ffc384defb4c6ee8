/*
 * Runs an OAuth2 sign-in page inside a locked-down WebView and hands the outcome back through
 * setResult, either RESULT_OK with the redirect URI as Intent data or RESULT_CANCELED.
 * createIntent packs the two URL extras, and onCreate validates them into authParams before
 * touching any view, so setupWebView and the WebViewClient can always read authParams. Navigation
 * is then policed by the client: a redirect match ends the flow with success, while non-axis.com
 * hosts, main-frame load errors, 404 or 5xx responses, SSL errors and back presses end it with
 * cancellation. onDestroy tears down the WebView only when onCreate got far enough to assign it.
 */
package com.dortedex.authenticator.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ServiceWorkerController
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

import com.dortedex.authenticator.data.appauth.AuthActivity
import com.dortedex.authenticator.data.appauth.SignInEventBus
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.lib.authenticator.R
import com.dortedex.lib.log.AxisLog

/**
 * In-app WebView fallback for authentication.
 *
 * Provides a sandboxed web view for handling the OAuth2 authentication flow. It intercepts the
 * redirect URI and delivers it back to [AuthActivity] as the activity result. Cookies, cache and
 * web storage are cleared before loading so no state from earlier authentication attempts is
 * reused.
 */
internal class FallbackWebViewActivity : ComponentActivity() {

    /**
     * Assigned only after validation succeeds, so an early finish in onCreate leaves it unset,
     * which is why onDestroy checks isInitialized.
     */
    private lateinit var webView: WebView
    /**
     * Read by the WebViewClient on every navigation to recognise the redirect URI.
     */
    private lateinit var authParams: AuthParameters
    /**
     * Faded out and set to GONE once a page finishes loading.
     */
    private var loadingOverlay: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val authUrl = intent.getStringExtra(EXTRA_AUTHENTICATION_URL)
        val redirectUri = intent.getStringExtra(EXTRA_REDIRECT_URI)
        // On failure this returns before any view lookup, leaving webView uninitialised and
        // skipping all WebView setup.
        when (val validation = validateAuthParameters(authUrl, redirectUri)) {
            is AuthResult.Error -> {
                AxisLog.w("${validation.value}")
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            is AuthResult.Success -> authParams = validation.value
        }

        webView = findViewById(R.id.webview)
        loadingOverlay = findViewById(R.id.loading_overlay)

        setupBackPressHandler()
        // Must run after the when block, since it reads authParams both here and inside the client
        // callbacks.
        setupWebView()
    }

    override fun onDestroy() {
        // Clear web view when the activity is destroyed
        if (::webView.isInitialized) {
            // Replacing the sign-in page before destroy means the loaded page no longer runs while
            // the view is torn down.
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Sets up the back press behaviour via [OnBackPressedDispatcher].
     * A back press terminates the authentication instead of navigating back in the web view.
     */
    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    AxisLog.d("User navigated back, authentication cancelled.")
                    setResult(RESULT_CANCELED)
                    finish()
                }
            },
        )
    }


    /**
     * Initializes and configures the [WebView] with security settings and custom [WebViewClient].
     * Disables storage, file access, and cache to ensure no persistent state is kept.
     * Overrides navigation, error handling, and SSL errors to manage the authentication flow.
     * Loads the authentication URI into the web view.
     */
    private fun setupWebView() {
        with(webView.settings) {
            javaScriptEnabled = true
            @Suppress("DEPRECATION")
            safeBrowsingEnabled = true

            // Disable all data storage at the WebView level
            domStorageEnabled = false

            // Disable file access to prevent local file scheme attacks
            allowFileAccess = false
            allowContentAccess = false

            // Disable geolocation, etc
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setGeolocationEnabled(false)

            // Don't cache anything
            cacheMode = WebSettings.LOAD_NO_CACHE

            // Set a custom user agent
            userAgentString = "$userAgentString AxisAuthenticator"
        }

        // Clear all data at startup
        clearAllWebData()

        // Block all service worker requests to prevent PWA caching
        ServiceWorkerController.getInstance().serviceWorkerWebSettings.blockNetworkLoads = true

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                val url = request.url

                if (url.hasSameBaseUri(authParams.redirectUri)) {
                    AxisLog.d("Intercepted redirect URI")
                    val intent =
                        Intent(applicationContext, AuthActivity::class.java).apply { data = url }
                    // The full URL, including query parameters such as the code, is passed back to
                    // the caller.
                    setResult(RESULT_OK, intent)
                    finish()
                    return true
                }

                // A host of axis.com or id.dortedex.com passes, notaxis.com fails because of the
                // leading dot, and a null host fails; returning false lets the WebView load the
                // page itself.
                if (url.host?.let { it == AXIS_DOMAIN || it.endsWith(".$AXIS_DOMAIN") } == true) {
                    return false
                }

                // Any other destination ends the flow instead of leaving the user on a foreign
                // site.
                AxisLog.w("Can not load $url, authentication cancelled.")
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                // Make navigator.locks unavailable to the page.
                view.evaluateJavascript(
                    "Object.defineProperty(navigator, 'locks', { value: null });",
                    null,
                )

                // Runs on every finished page, not just the first, so later pages fade in the same
                // way.
                fadeIn(view)
                loadingOverlay?.let(::fadeOut)
            }

            /**
             * Handles errors that occur on the main frame and is relevant for the user.
             * Cancels the authentication if the error occurs and logs the event.
             */
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)

                // Failures of subresources such as images or scripts are ignored; only the
                // top-level document cancels.
                if (request?.isForMainFrame == true) {
                    AxisLog.e("WebView main frame error: ${error?.description} for ${request.url}")
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }

            /**
             * Handles HTTP errors that occur on the main frame and can not resolve in the webview.
             * Cancels the authentication if the error occurs and logs the event.
             */
            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)

                if (request?.isForMainFrame == true) {
                    // A missing response yields 0, which falls through to the early return; for
                    // example 403 stays visible, while 404 and 503 cancel.
                    val statusCode = errorResponse?.statusCode ?: 0
                    // Only server errors (5xx) and 404 cancel the authentication; other errors
                    // remain in the web view to show the error.
                    if (statusCode < 500 && statusCode != 404) return

                    AxisLog.e(
                        "Authentication cancelled due to HTTP error $statusCode for ${request.url}"
                    )
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }

            /**
             * Handles SSL errors that occur during connection and does not proceed further.
             * Cancels the authentication, logs the event, and finishes the activity.
             */
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError,
            ) {
                AxisLog.e("SSL Error received: ${error.primaryError} for ${error.url}")
                // Cancelling the handler refuses the connection; proceed is never called, so
                // certificate problems are never bypassed.
                handler.cancel()
                setResult(RESULT_CANCELED)
                finish()
            }
        }

        webView.loadUrl(authParams.authenticationUri.toString())
    }


    /**
     * Cookies and web storage are shared by all WebViews in the process, so this wipes them
     * app-wide. removeAllCookies runs asynchronously without a callback, and clearCache(true) also
     * deletes on-disk cache files.
     */
    private fun clearAllWebData() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearSslPreferences()
        WebStorage.getInstance().deleteAllData()
    }

    private fun validateAuthParameters(
        authenticationUrl: String?,
        redirectUrl: String?,
    ): AuthResult<SignInEventBus.SignInEvent.ErrorReason, AuthParameters> {
        val authUri =
            runCatching {
                    require(!authenticationUrl.isNullOrEmpty()) {
                        "Authentication URL was not provided"
                    }
                    val uri = Uri.parse(authenticationUrl)
                    require(uri.scheme == HTTPS_SCHEME) { "Authentication URL must use https scheme" }
                    require(
                        uri.host?.let { it == AXIS_DOMAIN || it.endsWith(".$AXIS_DOMAIN") } == true
                    ) { "Invalid authentication URL" }
                    uri
                }
                .getOrElse { e ->
                    return AuthResult.Error(
                        SignInEventBus.SignInEvent.ErrorReason.InvalidParameters(
                            "Failed to parse a uri from authenticationUrl: ${e.message}"
                        )
                    )
                }

        val redirectedUri =
            runCatching {
                    require(!redirectUrl.isNullOrEmpty()) { "Redirect URL was not provided" }
                    val uri = Uri.parse(redirectUrl)
                    require(uri.path == OAUTH_REDIRECT_PATH) { "Invalid redirect" }
                    uri
                }
                .getOrElse { e ->
                    return AuthResult.Error(
                        SignInEventBus.SignInEvent.ErrorReason.InvalidParameters(
                            "Failed to parse a uri from redirectUrl due to $e"
                        )
                    )
                }

        return AuthResult.Success(AuthParameters(authUri, redirectedUri))
    }

    /**
     * Returns true if this URI shares the same scheme, host, and port as [other], ignoring path,
     * query, and fragment differences.
     */
    private fun Uri.hasSameBaseUri(other: Uri): Boolean =
        scheme == other.scheme && host == other.host && port == other.port

    /**
     * The 500 ms duration matches fadeOut, so the page and the overlay cross-fade.
     */
    private fun fadeIn(view: View) {
        view.animate().alpha(1f).setDuration(500).start()
    }

    /**
     * Setting GONE at the end means the transparent overlay no longer takes layout space or
     * receives touches.
     */
    private fun fadeOut(view: View) {
        view
            .animate()
            .alpha(0f)
            .setDuration(500)
            .withEndAction { view.visibility = View.GONE }
            .start()
    }

    companion object {
        private const val AXIS_DOMAIN = "dortedex.com"
        private const val EXTRA_AUTHENTICATION_URL = "extra_url"
        private const val EXTRA_REDIRECT_URI = "extra_redirect_uri"
        private const val HTTPS_SCHEME = "https"
        private const val OAUTH_REDIRECT_PATH = "/oauth2redirect"

        /**
         * The only place that writes the extra keys that onCreate reads back.
         */
        internal fun createIntent(context: Context, authenticationUrl: String, redirectUrl: String): Intent =
            Intent(context, FallbackWebViewActivity::class.java).apply {
                putExtra(EXTRA_AUTHENTICATION_URL, authenticationUrl)
                putExtra(EXTRA_REDIRECT_URI, redirectUrl)
            }
    }

    private data class AuthParameters(val authenticationUri: Uri, val redirectUri: Uri)
}
