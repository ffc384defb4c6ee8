/*
 * Builds an Authenticator for the chosen sign-in Method, passing the method's context and config
 * plus a cooldown and telemetry hook to AppAuthAuthenticator.
 */
package com.dortedex.authenticator.domain

import com.dortedex.authenticator.domain.valueobject.Method
import com.dortedex.authenticator.telemetry.TelemetryHook

/**
 * Defaults are a 5,000 ms cancel cooldown and a TelemetryHook that overrides nothing.
 */
class AuthenticatorFactory {

    /**
     * Creates an [Authenticator] instance to provide access to the library's capabilities.
     *
     * @return [Authenticator] to access library capabilities.
     */
    fun getAuthenticator(
        method: Method,
        cancelCooldownMs: Long = 5_000,
        telemetryHook: TelemetryHook =
            object : TelemetryHook {}
    ): Authenticator {
        // As an expression without else, this when must cover every Method subtype, so adding one
        // fails to compile until it gets a branch.
        return when(method) {
            is Method.BrowserSignIn -> {
                AppAuthAuthenticator(
                    context = method.applicationContext,
                    signInConfig = method.config,
                    cancelCooldown = cancelCooldownMs,
                    telemetryHook = telemetryHook
                )
            }
        }
    }
}
