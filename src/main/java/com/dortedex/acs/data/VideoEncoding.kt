/*
 * Names three video encodings, plus UNKNOWN as a fourth value.
 */
package com.dortedex.acs.data

enum class VideoEncoding {
    H264,
    H265,
    MJPEG,
    UNKNOWN
}
