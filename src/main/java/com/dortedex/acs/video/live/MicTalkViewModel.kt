/*
 * Runs push-to-talk audio from the phone microphone to a camera. The mic menu button toggles an
 * AudioPipeClient that feeds captured mic audio into a transmit client, while the AudioManager is
 * put into communication mode with output on the speaker. State moves from IDLE to STARTING on a
 * toggle, then to ACTIVE when the pipe reports ACTIVE. It returns to IDLE through stopAndReset
 * after a user stop or a FAULTED pipe. The button is only updated after setActive has bound it.
 */
package com.dortedex.acs.video.live

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem

import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsLiveView
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.micaudio.AcsAudioTransmitClient
import com.dortedex.acs.video.live.MicTalkViewModel.AudioTransmitterState.ACTIVE
import com.dortedex.acs.video.live.MicTalkViewModel.AudioTransmitterState.IDLE
import com.dortedex.acs.video.live.MicTalkViewModel.AudioTransmitterState.STARTING
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.micaudio.AudioPipeClient
import com.dortedex.lib.micaudio.source.CaptureMicAudioClient

class MicTalkViewModel(camera: Camera, context: Context) : AudioPipeClient.AudioPipeListener {

    companion object {
        /**
         * Marks transmitStart and transmitEnd as unset; getTransmitDuration returns this value
         * when no start time was recorded.
         */
        const val NO_TIMESTAMP = -1L
    }

    enum class AudioTransmitterState {
        IDLE, STARTING, ACTIVE
    }

    private lateinit var micTalkButton: MenuItem

    private val audioPipeClient = AudioPipeClient()
    private val hasSpeaker: Boolean? = camera.hasSpeaker
    private val hasSpeakPrivilege = camera.hasSpeakPrivilege
    private val isCameraStatusConnected = camera.isStatusConnected
    private val handler = Handler(Looper.getMainLooper())
    private var transmitStart: Long = NO_TIMESTAMP
    private var transmitEnd: Long = NO_TIMESTAMP
    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Volatile so that a write made on one thread is seen by the runnable that updateVisibilities
     * posts to the main looper.
     */
    @Volatile
    var state = IDLE

    init {
        audioPipeClient.addListener(this)
    }

    override fun onAudioPipeStateChanged() {
        when (audioPipeClient.state) {
            AudioPipeClient.State.ACTIVE -> {
                AxisLog.d("Live view audio setup success")
                // A stop that ran during startup has already set IDLE, so the late ACTIVE report
                // must not bring the session back.
                if (state == IDLE) {
                    AxisLog.d("Stopped while transmitAudioAsync was executing. Don't update state.")
                } else {
                    AxisLog.d("Audio transmission in active state.")
                    state = ACTIVE
                }
                transmitStart = System.currentTimeMillis()
            }
            AudioPipeClient.State.FAULTED -> {
                // Only a session that reached ACTIVE is logged, with the pipe's error; a failure
                // while STARTING just resets.
                if (state == ACTIVE) {
                    AxisLog.d("Live view audio transmit error caused by: ${audioPipeClient.error}")
                    AnalyticsLiveView.logAudioTransmit(getTransmitDuration(), audioPipeClient.error)
                }
                stopAndReset()
            }
            else -> {}
        }
        updateVisibilities()
    }

    /**
     * Must run before updateVisibilities can touch the button; earlier calls are skipped by its
     * isInitialized check.
     */
    fun setActive(bottomMenu: Menu) {
        micTalkButton = bottomMenu.findItem(R.id.video_mic_button)
        updateVisibilities()
    }

    /**
     * Presses while STARTING are ignored, so setUp and startAsync run only once per session.
     */
    fun toggleAudioTransmit(camera: Camera, system: SystemInfo) {
        when (state) {
            ACTIVE -> {
                stopByUser()
                updateVisibilities()
            }
            IDLE -> {
                state = STARTING
                audioPipeClient.setUp(CaptureMicAudioClient(), AcsAudioTransmitClient(camera, system))
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                // API 31 and later route output through the communication-device API, and older
                // versions use the speakerphone flag. A routing failure is only logged, and
                // startAsync still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val builtinSpeaker = audioManager.availableCommunicationDevices.find {
                        it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    }
                    if (builtinSpeaker != null) {
                        if (!audioManager.setCommunicationDevice(builtinSpeaker)) {
                            AxisLog.e("Unable to set the built-in speaker as a comm device")
                        }
                    } else {
                        AxisLog.e("Unable to find a built-in speaker")
                    }
                } else {
                    @Suppress("DEPRECATION")
                    audioManager.isSpeakerphoneOn = true
                }
                // Start is asynchronous; state becomes ACTIVE only in onAudioPipeStateChanged.
                audioPipeClient.startAsync()
            }
            STARTING -> {
                AxisLog.i("Mic button pressed but unable to handle as the transmission is starting.")
            }
        }
    }

    /**
     * A user stop is logged with a null error, and only if the session reached ACTIVE.
     */
    fun stopByUser() {
        if (state == ACTIVE) {
            AnalyticsLiveView.logAudioTransmit(getTransmitDuration(), null)
        }
        stopAndReset()
    }

    /**
     * Does nothing in IDLE, so repeated stops do not stop the pipe again or reset the audio mode
     * twice.
     */
    private fun stopAndReset() {
        when (state) {
            ACTIVE, STARTING -> {
                transmitStart = NO_TIMESTAMP
                transmitEnd = NO_TIMESTAMP
                audioPipeClient.stop()
                state = IDLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    audioManager.clearCommunicationDevice()
                } else {
                    @Suppress("DEPRECATION")
                    audioManager.isSpeakerphoneOn = false
                }
                audioManager.mode = AudioManager.MODE_NORMAL
            }
            IDLE -> {}
        }
    }

    /**
     * Also records transmitEnd. For example, a start of 1000 and a current time of 4500 give 3500;
     * an unset start returns -1.
     */
    private fun getTransmitDuration(): Long {
        transmitEnd = System.currentTimeMillis()
        val timeDiff = transmitEnd - transmitStart
        return if (transmitStart != NO_TIMESTAMP) timeDiff else NO_TIMESTAMP
    }

    private fun updateVisibilities() {
        if (::micTalkButton.isInitialized) {
            // The runnable reads state when it runs, not when it is posted.
            handler.post {
                // A null hasSpeaker counts as no speaker and hides the button.
                micTalkButton.isVisible = hasSpeaker == true && hasSpeakPrivilege
                micTalkButton.isEnabled = isCameraStatusConnected && state != STARTING

                when (state) {
                    ACTIVE -> micTalkButton.setIcon(R.drawable.ic_action_mic_on)
                    IDLE -> micTalkButton.setIcon(R.drawable.mic_action_button_icon_selector)
                    // STARTING keeps the current icon; the button is disabled at that point
                    // anyway.
                    STARTING -> {}
                }
            }
        }
    }
}
