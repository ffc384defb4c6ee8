/*
 * Runs the two steps of an OAuth 1.0a sign-in with the signpost library. requestOAuthRequestToken
 * builds a provider from fetched site URLs, gets a request token and a sign-in URL, and stores the
 * token in AccountPrefsHelper. requestOAuthAccessToken must come after it: it reloads that token
 * into the consumer, trades it and the callback verifier for an access token, saves that token and
 * deletes the request token. Both report through listener callbacks, and any exception ends in
 * onError.
 */
package com.dortedex.acs.oauth

import android.net.Uri

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.remote.GetUrlResourcesModel
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.async.ErrorListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import oauth.signpost.OAuthConsumer
import oauth.signpost.OAuthProvider
import oauth.signpost.basic.DefaultOAuthProvider

object OAuthTokenHelper {

    interface OAuthRequestListener : ErrorListener {
        fun onRequestTokenReceived(signInUrl: String)
    }

    interface OAuthAccessTokenListener : ErrorListener {
        fun onAccessTokenReceived()
    }

    private const val OAUTH_VERIFIER = "oauth_verifier"

    fun requestOAuthRequestToken(
        consumer: OAuthConsumer,
        listener: OAuthRequestListener,
        isDevelopmentServerUsed: Boolean
    ) {
        // Listener callbacks run on the main thread, while network calls are moved to
        // Dispatchers.IO.
        MainScope().launch {
            try {
                // A null provider becomes an exception, so the caller gets onError.
                val provider = setupOAuthProvider(isDevelopmentServerUsed) ?: throw Exception("Error, Could not receive URL resources and setup provider.")
                AxisLog.d("Trying to retrieve request token")
                // On success, signpost also sets the consumer's token and secret, which the next
                // lines read.
                val signInUrl = withContext(Dispatchers.IO) { provider.retrieveRequestToken(consumer, "axis-oauth://callback") }
                AxisLog.d("Successfully retrieved OAuthRequestToken")
                val accountPrefsHelper = AccountPrefsHelper.getInstance()
                // The token is stored because the access-token step can run later with a different
                // consumer.
                accountPrefsHelper.myAxisRequestToken = OAuthToken(consumer.token, consumer.tokenSecret)
                listener.onRequestTokenReceived(signInUrl)
            } catch (e: Exception) {
                AxisLog.e("Failed to retrieve request token: ${e.message}")
                listener.onError()
            }
        }
    }

    fun requestOAuthAccessToken(
        consumer: OAuthConsumer,
        provider: OAuthProvider,
        listener: OAuthAccessTokenListener,
        uri: Uri
    ) {
        MainScope().launch {
            // This is null if the callback URI has no oauth_verifier parameter; it is passed on
            // unchanged.
            val oAuthVerifier = uri.getQueryParameter(OAUTH_VERIFIER)
            try {
                AxisLog.d("Trying to retrieve access token")
                val accountPrefsHelper = AccountPrefsHelper.getInstance()

                val requestToken = accountPrefsHelper.myAxisRequestToken ?: throw Exception("No request token found.")
                consumer.setTokenWithSecret(requestToken.token, requestToken.secret)
                // With OAuth 1.0a on, the provider sends the verifier with the access-token
                // request.
                provider.isOAuth10a = true

                withContext(Dispatchers.IO) { provider.retrieveAccessToken(consumer, oAuthVerifier) }

                AxisLog.d("Successfully retrieved OAuthAccessToken")
                accountPrefsHelper.myAxisAccessToken = OAuthToken(consumer.token, consumer.tokenSecret)
                // After deletion, a repeat call fails at the missing-token check and reports
                // onError.
                accountPrefsHelper.deleteMyAxisRequestToken()
                listener.onAccessTokenReceived()
            } catch (e: Exception) {
                AxisLog.exception(e)
                listener.onError()
            }
        }
    }

    /**
     * Returns null if the URL resources can't be fetched; otherwise sets the shared
     * SiteResourcesUrlHolder hosts before building the endpoint URLs.
     */
    private suspend fun setupOAuthProvider(isDevelopmentServerUsed: Boolean): OAuthProvider? {
        val resources = withContext(Dispatchers.IO) {
            GetUrlResourcesModel(isDevelopmentServerUsed).getAccWsResources()
        } ?: return null

        SiteResourcesUrlHolder.setUrls(resources.accWsHost, resources.getoAuthHost())

        return DefaultOAuthProvider(
            SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/request_token"),
            SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/access_token"),
            SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize")
        )
    }
}
