package com.dortedex.lib.streaming.http

import com.dortedex.lib.streaming.TestStreams
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * HTTP streams carry length-prefixed NAL units and an avcC record; the decoder gets start codes.
 */
class HttpStreamConversionTest {
    private val startCode = byteArrayOf(0, 0, 0, 1)

    @Test
    fun lengthPrefixedFrameWithTwoNalUnitsGetsAStartCodeBeforeEach() {
        val frame = TestStreams.avccFrame(1, key = true) + TestStreams.avccFrame(2, key = false)
        assertTrue(HttpStreamHelper.isHttpStreamingFrame(frame))

        HttpStreamHelper.convertHttpNaluToRtspNalu(frame)

        assertArrayEquals(startCode + byteArrayOf(0x65, 0x88.toByte(), 1, 0x21) + startCode + byteArrayOf(0x41, 0x88.toByte(), 2, 0x21), frame)
    }

    @Test
    fun startCodeFramesAndLengthsThatOverrunAreNotConverted() {
        assertFalse(HttpStreamHelper.isHttpStreamingFrame(startCode + byteArrayOf(0x65, 1, 2)))
        assertFalse(HttpStreamHelper.isHttpStreamingFrame(byteArrayOf(0, 0, 0, 9, 0x65, 1)))
    }

    @Test
    fun avcCRecordBecomesStartCodePrefixedSpsAndPps() {
        val converted = HttpStreamConverter.attemptConvertVideoExtraData("h264", TestStreams.avcC())

        assertArrayEquals(startCode + TestStreams.SPS + startCode + TestStreams.PPS, converted)
    }

    @Test
    fun dataThatAlreadyHasStartCodesIsLeftAsItIs() {
        val annexB = startCode + TestStreams.SPS
        assertArrayEquals(annexB, HttpStreamConverter.attemptConvertVideoExtraData("h264", annexB))
    }
}
