package com.dortedex.lib.micaudio.source;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * The producing end of the audio pipe: writes audio of its encoding and sample rate to a stream.
 */
public interface AudioSource {

    enum State {
        IDLE,
        STARTING,
        ACTIVE,
        STOPPING,
        FAULTED
    }

    interface AudioSourceListener {
        void onAudioSourceStateChange();
    }

    void startAsync(OutputStream audioOutputStream, Executor executor);

    void stop();

    void setSendDummyData(boolean sendDummyData);

    AudioEncoding getEncoding();

    int getSampleRate();

    State getState();

    String getError();

    void addStateChangeListener(AudioSourceListener listener);

    void removeStateChangeListener(AudioSourceListener listener);
}
