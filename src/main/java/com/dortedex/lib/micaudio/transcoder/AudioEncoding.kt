package com.dortedex.lib.micaudio.transcoder

enum class AudioEncoding {
    /** 16-bit signed little-endian PCM. */
    PCM,
    /** G.711 mu-law, 8 bits a sample. */
    MU_LAW
}
