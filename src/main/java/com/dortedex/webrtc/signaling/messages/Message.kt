/*
 * Common shape for signaling messages: a type string and an optional traceparent.
 */
package com.dortedex.webrtc.signaling.messages

interface Message {
  val type: String
  val traceparent: String?
}
