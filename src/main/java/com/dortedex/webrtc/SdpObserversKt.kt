/*
 * Turns WebRTC's callback-based SdpObserver into suspending calls that return a Result. Each
 * function builds an observer, passes it to the caller's lambda to start the operation, and
 * suspends until a callback resumes it with success or failure.
 */
package com.dortedex.webrtc

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Only set callbacks resume the coroutine, so it stays suspended if the lambda never hands the
 * observer on.
 */
suspend inline fun setDescriptionObserver(crossinline call: (SdpObserver) -> Unit): Result<Unit> = suspendCoroutine { cont ->

    call(object : SdpObserver {

        override fun onSetSuccess() {
            cont.resume(Result.success(Unit))
        }

        override fun onCreateFailure(error: String?) {
            // Not used
        }

        override fun onSetFailure(message: String?) {
            cont.resume(Result.failure(RuntimeException(message)))
        }

        override fun onCreateSuccess(description: SessionDescription?) {
            // Not used
        }
    })
}

suspend inline fun createAnswerObserver(crossinline call: (SdpObserver) -> Unit): Result<SessionDescription> =
    suspendCoroutine { cont ->

        call(object : SdpObserver {

            override fun onCreateSuccess(description: SessionDescription?) {
                // A success that carries a null description becomes a failure, so a successful
                // Result always holds a description.
                if (description != null) {
                    cont.resume(Result.success(description))
                } else {
                    cont.resume(Result.failure(RuntimeException("No SessionDescription.")))
                }
            }

            override fun onCreateFailure(message: String?) {
                cont.resume(Result.failure(RuntimeException(message)))
            }

            override fun onSetSuccess() {
                // Not used
            }

            override fun onSetFailure(error: String?) {
                // Not used
            }
        })
    }
