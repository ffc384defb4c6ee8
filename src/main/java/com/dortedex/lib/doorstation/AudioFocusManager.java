package com.dortedex.lib.doorstation;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** Holds the audio focus for a call, so other audio pauses while the call rings and runs. */
public class AudioFocusManager {

    private final AudioManager audioManager;
    private final AudioFocusRequest focusRequest;

    public AudioFocusManager(AudioManager audioManager) {
        this.audioManager = audioManager;
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .build();
    }

    /** Returns whether the focus was granted. */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocusRequest(focusRequest);
    }
}
