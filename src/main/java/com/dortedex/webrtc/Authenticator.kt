/*
 * Contract for anything that supplies an access token for WebRTC connections.
 */
package com.dortedex.webrtc

/**
 * Interface for authenticators used to authenticate WebRTC connections.
 */
interface Authenticator {
    val accessToken: String
}
