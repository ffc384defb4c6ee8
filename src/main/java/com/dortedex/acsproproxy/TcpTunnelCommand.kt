/*
 * Defines the two fixed flow-control requests, pause and play, each a JSON body encoded as bytes
 * inside a BufferContent.
 */
package com.dortedex.acsproproxy

import com.dortedex.webrtc.BufferContent

sealed class TcpTunnelCommand private constructor(val bufferContent: BufferContent) {

    /**
     * Byte length of the encoded JSON, computed once for each command object.
     */
    val size: Int = bufferContent.byteArray.size

    //Sent as string
    object Pause : TcpTunnelCommand(BufferContent(pauseCommandJson.toByteArray(), false))
    object Play : TcpTunnelCommand(BufferContent(playCommandJson.toByteArray(), false))

    companion object {
        private val pauseCommandJson =
            """{
  "apiVersion": "1.0",
  "type": "request",
  "context": "mobile",
  "method": "flowControl",
  "params": {
    "command": "pause"
   }
 }""".trimIndent()
        private val playCommandJson =
            """{
  "apiVersion": "1.0",
  "type": "request",
  "context": "mobile",
  "method":"flowControl",
  "params": {
    "command": "play"
  }
}""".trimIndent()
    }
}
