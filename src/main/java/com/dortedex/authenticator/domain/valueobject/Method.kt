package com.dortedex.authenticator.domain.valueobject

import android.content.Context

/** Authentication method configuration. */
sealed interface Method {
    /**
     * Authentication through a browser.
     *
     * @param applicationContext Application context.
     * @param config Browser sign-in configuration.
     */
    data class BrowserSignIn(val applicationContext: Context, val config: BrowserSignInConfig) :
        Method
}
