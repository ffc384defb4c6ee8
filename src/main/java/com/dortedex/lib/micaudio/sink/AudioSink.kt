package com.dortedex.lib.micaudio.sink

import com.dortedex.lib.micaudio.transcoder.AudioEncoding
import java.io.InputStream
import java.util.concurrent.Executor

/**
 * The receiving end of the audio pipe: reads encoded audio from the pipe and delivers it.
 */
interface AudioSink {
    enum class State {
        IDLE,
        ACTIVE,
        FAULTED
    }

    fun interface AudioSinkListener {
        fun onAudioSinkStateChange()
    }

    val expectedEncoding: AudioEncoding
    val expectedSampleRate: Int
    val state: State
    val error: String?

    fun startAsync(inputStream: InputStream, executor: Executor?)
    fun stop()
    fun addStateChangeListener(listener: AudioSinkListener)
    fun removeStateChangeListener(listener: AudioSinkListener)
}
