/*
 * Runs an OAuth 1.0 sign-in inside a WebView for a hosting activity. The login and authorize pages
 * and the callback URL load in the WebView, and every other link is sent to an external app. When
 * the first page finishes, the loading screen is swapped for the WebView. When the callback URL
 * finishes, the WebView is hidden again and OAuthTokenHelper is asked for an access token. The
 * result comes back through the listener methods, which finish the activity unless the
 * cancellation reports cancelled. setCallbackActivity must run before page events arrive, and two
 * flags make the screen swap and the token request happen once per handler.
 */
package com.dortedex.acs.oauth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dortedex.acs.R
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import oauth.signpost.basic.DefaultOAuthConsumer
import oauth.signpost.basic.DefaultOAuthProvider

class OAuthWebViewClientHandler(private val cancellation: TaskCancellation) : WebViewClient(),
    OAuthTokenHelper.OAuthAccessTokenListener {

    /**
     * The hosting activity. It is null before setCallbackActivity and after
     * removeCallbackActivity, and while null, external links, page-finished handling and closing
     * with a result are all skipped.
     */
    private var activity: Activity? = null
    /**
     * Cleared on the first finished callback URL, so a repeated callback cannot start a second
     * token request on this handler.
     */
    private var isFirstTimeRecCallback: Boolean = true

    /**
     * Cleared after the first finished page, so the loading screen is hidden only once.
     */
    private var isFirstTime: Boolean = true

    override fun shouldOverrideUrlLoading(
        webView: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Always returns true, so the WebView never navigates by itself. Allowed URLs are loaded
        // explicitly and all others are handed off.
        val url = request.url.toString()
        // Token and verifier query values are stripped before logging.
        AxisLog.d("Url loaded in WebView: ${removeSensitiveInformation(url)}")
        // A URL passes if it starts with the OAuth host plus the login or authorize path, or with
        // the callback prefix. Any other host, even an https page, goes to the else branch.
        if (url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/login.php")) ||
            url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize")) ||
            url.startsWith("axis-oauth://callback")
        ) {
            // Returning true cancels the default load, so this explicit load is what actually
            // shows the allowed page.
            webView.loadUrl(url)
        } else {
            activity.let { activity ->
                if (activity != null) {
                    // The link goes to whichever installed app handles ACTION_VIEW for it. A
                    // missing handler or a SecurityException is logged, and the WebView stays as
                    // it was.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        AxisLog.e("No activity found to open intent", e)
                    } catch (securityException: SecurityException) {
                        // Only the SecurityException is also reported to analytics as a non-fatal
                        // error.
                        DataAnalyticsManager.getInstance().logNonFatalError(securityException)
                        AxisLog.e("Unable to open browser", securityException)
                    }
                } else {
                    AxisLog.e("Activity is null, unable to open browser")
                }
            }
        }
        return true
    }

    /**
     * Drives the visible state: it reveals the WebView after the first load, then on the callback
     * URL shows the loading screen and starts the token exchange.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        AxisLog.d("Url finished in WebView: ${removeSensitiveInformation(url)}")
        if (activity == null) {
            AxisLog.e("Activity is null, unable to handle page finished")
            return
        }
        if (isFirstTime) {
            isFirstTime = false
            webView.visibility = View.VISIBLE
            activity?.findViewById<View>(R.id.oauth_loading_screen_relative_layout)
                ?.visibility = View.GONE
        }
        // A null url compares as false here. For example, a finished URL that contains the
        // callback prefix with query parameters triggers the exchange only while
        // isFirstTimeRecCallback is still true.
        if (url?.contains("axis-oauth://callback") == true && isFirstTimeRecCallback) {
            activity?.findViewById<View>(R.id.oauth_loading_screen_relative_layout)
                ?.visibility = View.VISIBLE
            webView.visibility = View.GONE
            isFirstTimeRecCallback = false
            AxisLog.d("Callback url was received. Trying to retrieve access token.")
            // Built from the companion key and secret; the consumer is needed to sign the access
            // token request.
            val consumer =
                DefaultOAuthConsumer(
                    AXIS_ACS_KEY,
                    AXIS_ACS_SECRET
                )
            // All three endpoint URLs come from the same OAuth host helper as the URL checks
            // above.
            val provider: DefaultOAuthProvider =
                DefaultOAuthProvider(
                    SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/request_token"),
                    SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/access_token"),
                    SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize")
                )
            val uri = Uri.parse(url)
            // Passes this handler as the listener, so the outcome arrives in onAccessTokenReceived
            // or onError.
            OAuthTokenHelper.requestOAuthAccessToken(consumer, provider, this, uri)
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Errors are ignored for subresources and for the callback URL. Only a failed main page
        // closes the activity with a failure.
        val url = request.url.toString()
        if (request.isForMainFrame && !url.contains("axis-oauth://callback")) {
            AxisLog.w("Unable to connect to provided url.")
            // RESULT_FIRST_USER is the same failure code that onError uses.
            closeActivityWithResult(Activity.RESULT_FIRST_USER)
        }

    }

    override fun onAccessTokenReceived() {
        // When cancelled, no result is set and the activity is left open.
        if (cancellation.isCancelled) {
            AxisLog.d("Access token received but the request is cancelled.")
            return
        }
        closeActivityWithResult(Activity.RESULT_OK)
    }

    /**
     * Logs the error before the cancellation check, then closes with a failure only when not
     * cancelled.
     */
    override fun onError() {
        AxisLog.d("Error when receiving access token.")
        if (cancellation.isCancelled) {
            return
        }
        closeActivityWithResult(Activity.RESULT_FIRST_USER)
    }

    fun setCallbackActivity(activity: OAuthActivity) {
        AxisLog.d("Setting callback activity.")
        this.activity = activity
    }

    fun removeCallbackActivity() {
        AxisLog.d("Removing callback activity.")
        activity = null
    }

    /**
     * Sets the result and finishes. This does nothing if the activity is null.
     */
    private fun closeActivityWithResult(resultCode: Int) {
        activity?.let { activity ->
            activity.setResult(resultCode)
            activity.finish()
        }
    }

    /**
     * Removes each parameter together with its leading separator. For example,
     * "cb?x=1&oauth_token=t&oauth_verifier=v" becomes "cb?x=1". A null url stays null.
     */
    private fun removeSensitiveInformation(url: String?): String? {
        return url?.replace(Regex("([?&])oauth_token=[^&]*"), "")
            ?.replace(Regex("([?&])oauth_verifier=[^&]*"), "")
    }

    private companion object {
        const val AXIS_ACS_KEY = "YOUR_OAUTH_CONSUMER_KEY"
        const val AXIS_ACS_SECRET = "YOUR_OAUTH_CONSUMER_SECRET"
    }
}
