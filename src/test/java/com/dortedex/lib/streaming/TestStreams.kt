package com.dortedex.lib.streaming

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Test streams: a small H.264 Matroska stream as the camera-station server sends it, served over
 * HTTP with Basic auth from this machine.
 */
object TestStreams {
    val SPS = byteArrayOf(0x67, 0x42, 0x00, 0x1E, 0x95.toByte(), 0xA0.toByte(), 0x50, 0x7E)
    val PPS = byteArrayOf(0x68, 0xCE.toByte(), 0x38, 0x80.toByte())

    private fun el(id: Int, body: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val idBytes = if (id > 0xFFFFFF) 4 else if (id > 0xFFFF) 3 else if (id > 0xFF) 2 else 1
        for (i in idBytes - 1 downTo 0) out.write(id shr (8 * i) and 0xFF)
        out.write(0x01)
        for (i in 6 downTo 0) out.write((body.size.toLong() shr (8 * i)).toInt() and 0xFF)
        out.write(body)
        return out.toByteArray()
    }

    private fun uint(value: Long, bytes: Int = 8) = ByteArray(bytes) { (value shr (8 * (bytes - 1 - it))).toInt().toByte() }

    fun avcC(): ByteArray = byteArrayOf(1, 0x42, 0, 0x1E, 0xFF.toByte(), 0xE1.toByte(), 0, SPS.size.toByte()) + SPS +
        byteArrayOf(1, 0, PPS.size.toByte()) + PPS

    /** One AVCC frame: a 4-byte length, then an IDR (key) or non-IDR slice. */
    fun avccFrame(index: Int, key: Boolean): ByteArray {
        val nal = byteArrayOf(if (key) 0x65 else 0x41, 0x88.toByte(), index.toByte(), 0x21)
        return uint(nal.size.toLong(), 4) + nal
    }

    /**
     * [frames] frames [frameMillis] apart, a key frame every [gop], of the codec [codecId]; the
     * segment's date is [dateUtcMillis] when given.
     */
    fun matroska(frames: Int, frameMillis: Int = 40, gop: Int = 10, dateUtcMillis: Long? = null,
                 codecId: String = "V_MPEG4/ISO/AVC"): ByteArray {
        var info = el(0x2AD7B1, uint(1_000_000))
        if (dateUtcMillis != null) info += el(0x4461, uint((dateUtcMillis - 978307200000L) * 1_000_000))
        val video = el(0xB0, uint(320, 2)) + el(0xBA, uint(240, 2))
        val track = el(0xD7, uint(1, 1)) + el(0x83, uint(1, 1)) + el(0x86, codecId.toByteArray()) +
            el(0x63A2, avcC()) + el(0xE0, video)
        var cluster = el(0xE7, uint(0))
        for (i in 0 until frames) {
            val key = i % gop == 0
            val time = i * frameMillis
            cluster += el(0xA3, byteArrayOf(0x81.toByte(), (time shr 8).toByte(), time.toByte(), if (key) 0x80.toByte() else 0) + avccFrame(i, key))
        }
        val segment = el(0x1549A966, info) + el(0x1654AE6B, el(0xAE, track)) + el(0x1F43B675, cluster)
        return el(0x1A45DFA3, el(0x4282, "matroska".toByteArray())) + el(0x18538067, segment)
    }

    /** Gives the device one decoder of [mime] (H.264 unless named) that passes its input through; undone by ShadowMediaCodec.clearCodecs and ShadowMediaCodecList.reset. */
    fun addPassThroughDecoder(mime: String = MediaFormat.MIMETYPE_VIDEO_AVC) {
        ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("pass-through.$mime.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()).build())
    }

    /**
     * Serves [body] at /stream.mkv to user "user", password "pass".
     */
    fun serve(body: ByteArray): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val expected = "Basic " + Base64.getEncoder().encodeToString("user:pass".toByteArray())
        server.createContext("/stream.mkv") { exchange ->
            if (exchange.requestHeaders.getFirst("Authorization") != expected) {
                exchange.sendResponseHeaders(401, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
        return server
    }

    fun url(server: HttpServer, user: String = "user") = "http://$user:pass@127.0.0.1:${server.address.port}/stream.mkv"
}
