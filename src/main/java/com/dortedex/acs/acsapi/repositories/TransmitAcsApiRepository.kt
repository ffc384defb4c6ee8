/*
 * Uploads audio for a camera by wrapping an InputStream in an OkHttp request body that copies the
 * stream while the request is being written, rather than reading it all first.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class TransmitAcsApiRepository(
        private val acsApiDataSource: AcsApiDataSource,
        val externalScope: CoroutineScope
): AcsApiRepository(externalScope) {

    suspend fun transmitAudio(cameraId: String, inputStream: InputStream) {
        val body = object: RequestBody(){
            override fun contentType(): MediaType? {
                return "audio/*".toMediaTypeOrNull()
            }

            // Marked one-shot because the first write consumes the input stream, so OkHttp must
            // not send this body a second time.
            override fun isOneShot(): Boolean = true

            override fun writeTo(sink: BufferedSink) {
                val outputStream = sink.outputStream()

                // Copies in 4096-byte chunks and flushes after each one so data moves on as soon
                // as it is read; the loop ends only when read returns -1 at end of stream.
                val buffer = ByteArray(4096)
                var bytes: Int
                while(true) {
                    bytes = inputStream.read(buffer, 0, buffer.size)
                    if(bytes != -1) {
                        outputStream.write(buffer, 0, bytes)
                        outputStream.flush()
                    } else break
                }
            }

        }
        acsApiDataSource.transmitAudio(cameraId, body)
    }

}
