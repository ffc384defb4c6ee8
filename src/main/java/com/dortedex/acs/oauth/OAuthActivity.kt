/*
 * Runs the sign-in screen. onCreate builds the toolbar, shares one TaskCancellation with the web
 * view client, sets up the web view and starts the request-token call. onRequestTokenReceived then
 * loads the sign-in URL into that web view, and onError ends the screen with RESULT_FIRST_USER.
 * finish cancels the shared TaskCancellation, and onDestroy detaches this activity from the client
 * handler.
 */
package com.dortedex.acs.oauth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dortedex.acs.R
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import oauth.signpost.basic.DefaultOAuthConsumer
import android.webkit.WebView

class OAuthActivity : AppCompatActivity(), OAuthTokenHelper.OAuthRequestListener {
    private var oauthWebViewClientHandler: OAuthWebViewClientHandler? = null
    private var cancellation: TaskCancellation? = null
    private lateinit var topToolbar: Toolbar
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth)

        topToolbar = findViewById(R.id.topToolbar)
        topToolbar.setNavigationIcon(R.drawable.ic_close)
        topToolbar.addView(createAxisLogo())
        // The toolbar title is cleared so only the centred logo is shown.
        topToolbar.title = ""

        setSupportActionBar(topToolbar)

        cancellation = TaskCancellation()
        // The handler gets the same TaskCancellation that finish later cancels, so closing the
        // screen reaches work tied to the handler.
        val handler = OAuthWebViewClientHandler(cancellation!!).apply {
            setCallbackActivity(this@OAuthActivity)
        }
        oauthWebViewClientHandler = handler

        // The web view is assigned before the token request starts, so loadUrl has a target even
        // if the callback comes back at once.
        webView = findViewById<WebView>(R.id.oauth_web_view).apply {
            webViewClient = handler
            with(settings) {
                javaScriptEnabled = true
                builtInZoomControls = true
            }
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            setBackgroundColor(ContextCompat.getColor(this@OAuthActivity, R.color.app_accent_secondary))
        }

        val oAuthConsumer = DefaultOAuthConsumer(
            OAuthConstants.OAUTH_CONSUMER_KEY,
            OAuthConstants.OAUTH_CONSUMER_SECRET
        )
        // When the launching intent lacks the extra, the flag defaults to false.
        val isDevServerUsed = intent.getBooleanExtra(EXTRA_IS_DEV_SERVER_USED, false)

        OAuthTokenHelper.requestOAuthRequestToken(oAuthConsumer, this, isDevServerUsed)
    }

    override fun finish() {
        // Cancelling before super.finish covers every finish path, including the error path in
        // onError.
        cancellation?.cancel()
        super.finish()
    }

    override fun onDestroy() {
        // Detaches the activity that onCreate registered, so the handler keeps no reference to a
        // destroyed activity.
        oauthWebViewClientHandler?.removeCallbackActivity()
        super.onDestroy()
    }

    override fun onRequestTokenReceived(signInUrl: String) {
        loadUrl(signInUrl)
    }

    override fun onError() {
        // RESULT_FIRST_USER differs from RESULT_OK and RESULT_CANCELED, so the caller can tell a
        // token failure from the user closing the screen.
        setResult(RESULT_FIRST_USER)
        finish()
    }

    // Centers the logo in the toolbar.
    private fun createAxisLogo(): ImageView {
        val imageView = ImageView(this)
        imageView.setImageDrawable(
            AppCompatResources.getDrawable(
                this,
                R.drawable.ic_axislogo
            )
        )

        // The width wraps the drawable, and the height comes from a dimension resource.
        val layoutParams = Toolbar.LayoutParams(
            Toolbar.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelSize(R.dimen.sign_in_logo_height)
        )

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        imageView.layoutParams = layoutParams
        return imageView
    }

    private fun loadUrl(url: String) {
        AxisLog.d("Loading MyAxis sign in page in the web view.")
        webView?.loadUrl(url)
    }

    companion object {
        private const val EXTRA_IS_DEV_SERVER_USED = "isDevServerUsed"

        /**
         * Use this to launch the screen so the dev-server flag is stored under the key that
         * onCreate reads.
         */
        fun createIntent(isDevServerUsed: Boolean, context: Context): Intent {
            return Intent(context, OAuthActivity::class.java).apply {
                putExtra(EXTRA_IS_DEV_SERVER_USED, isDevServerUsed)
            }
        }
    }
}
