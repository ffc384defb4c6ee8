/*
 * A single process-wide shared flow carries sign-in events from the redirect activity to whoever
 * collects them. Redirect reports the callback, and the Finished subtypes report either the
 * AppAuth response or a typed failure reason.
 */
package com.dortedex.authenticator.data.appauth

import com.dortedex.authenticator.domain.valueobject.RedirectInfo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import net.openid.appauth.AuthorizationResponse

class SignInEventBus private constructor() {
    /**
     * With no replay, a collector that subscribes after an emit never sees it. The one extra slot
     * with DROP_OLDEST means emit never suspends; a newer event replaces an undelivered one.
     */
    val eventFlow = MutableSharedFlow<SignInEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    companion object {
        // The lazy delegate builds the instance on first access, synchronized by default, so every
        // caller shares one flow.
        private val singletonInstance: SignInEventBus by lazy {
            SignInEventBus()
        }
        val instance: SignInEventBus
            get() = singletonInstance
    }

    sealed interface SignInEvent {
        data class Redirect(val redirectInfo: RedirectInfo) : SignInEvent

        sealed interface Finished : SignInEvent

        data class SignInFailure(val reason: ErrorReason) : Finished

        data class SignInSuccess(val response: AuthorizationResponse) : Finished {
            // The response is left out of the string form
            override fun toString(): String = "SignInSuccess()"
        }

        sealed interface ErrorReason {

            data class InvalidParameters(val message: String) : ErrorReason {}

            data class AuthError(val exception: Exception, val resultCode: Int) : ErrorReason {
            }

            data object UserCancelled : ErrorReason

            data object NoBrowserFound : ErrorReason

            data object UnknownError : ErrorReason
        }
    }
}
