/*
 * Contract for general signaling messages that carry org, token, target and correlation ids, with
 * nested shapes for their data payload and its error.
 */
package com.dortedex.webrtc.signaling.messages

interface GeneralMessage: Message {
    val orgId: String
    val accessToken: String?
    val targetId: String
    val correlationId: String?

    interface Data {
        val type: String
        val method: String?
        val apiVersion: String
        val sessionId: String
        val error: Error?

        interface Error {
            val code: String
            val message: String
        }
    }
}
