/*
 * Captures 16-bit mono PCM audio from the device microphone through one AudioRecord that uses the
 * voice-communication source. init builds the recorder at 16000 Hz and falls back to 44100 Hz,
 * then keeps the chosen rate and its minimum buffer size. Echo cancellation is switched on when
 * the platform offers it. Calls must go init, then start, then read repeatedly, then stop. stop
 * releases and clears the recorder, so init is needed again before the next start.
 */
package com.dortedex.lib.micaudio.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioReadException;

class MicReader {

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private static final int OPTIMAL_READ_SAMPLE_RATE = 16000;

    private static final int FALLBACK_READ_SAMPLE_RATE = 44100;

    /**
     * read returns this in place of ERROR_INVALID_OPERATION or ERROR_BAD_VALUE; any other negative
     * code from AudioRecord passes through unchanged.
     */
    static final int READ_FAILURE = -1;

    private AudioRecord audioRecorder;

    private AcousticEchoCanceler echoCanceler;

    /**
     * Minimum AudioRecord buffer size in bytes for the chosen rate, as returned by
     * getMinBufferSize.
     */
    private int bufferSize;
    private int readSampleRate;

    void init() throws AudioException {
        setupAudioRecorder();
    }

    void start() {
        AxisLog.d("Start record audio from the mic.");

        if (audioRecorder == null) {
            throw new IllegalStateException("init() must be called before start()");
        }

        audioRecorder.startRecording();
    }

    void stop() {
        AxisLog.d("Stop record audio from the mic.");

        if (audioRecorder == null) {
            AxisLog.d("Audio recorder already shut down.");
        } else {
            releaseEchoCanceler();
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    private void releaseEchoCanceler() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
    }

    int read(short[] buffer, int offset, int shortsToRead) {
        if (audioRecorder == null) {
            throw new IllegalStateException("Audio recorder not initialized. Can't call read before start");
        }

        // The result is the number of shorts read, which can be fewer than shortsToRead, or a
        // negative AudioRecord error code.
        int shortsRead = audioRecorder.read(buffer, offset, shortsToRead);

        switch (shortsRead) {
            case AudioRecord.ERROR_INVALID_OPERATION:
            case AudioRecord.ERROR_BAD_VALUE:
                AxisLog.e("Failed to read from audio recorder with error code: " + shortsRead);
                shortsRead = READ_FAILURE;
                break;
            default:
                break;
        }

        return shortsRead;
    }

    public int getRecordingBufferSizeInShorts() {
        // Converts bytes to samples at two bytes per 16-bit sample, so a 1280-byte buffer gives
        // 640 shorts.
        return bufferSize / Short.BYTES;
    }

    public int getReadSampleRate() {
        return readSampleRate;
    }

    /**
     * The first attempt catches AudioReadException and also IllegalArgumentException, which the
     * AudioRecord constructor can throw for unsupported parameters. The fallback attempt catches
     * only AudioReadException, so an IllegalArgumentException at 44100 Hz reaches the caller
     * unchanged.
     */
    private void setupAudioRecorder() throws AudioReadException {
        try {
            setupAudioRecorder(OPTIMAL_READ_SAMPLE_RATE);
        } catch (AudioReadException | IllegalArgumentException e) {
            try {
                setupAudioRecorder(FALLBACK_READ_SAMPLE_RATE);
            } catch (AudioReadException fallbackException) {
                AxisLog.w("AudioRecord could not be initialized correctly with the specified parameters.");
                throw fallbackException;
            }
        }
    }

    /**
     * readSampleRate is set only after initialization succeeds. bufferSize has already been
     * overwritten by then, even when the attempt fails.
     */
    private void setupAudioRecorder(int sampleRate) throws AudioReadException {
        bufferSize = calculateRecordingBufferSize(sampleRate);

        initializeAudioRecorder(bufferSize, sampleRate);

        readSampleRate = sampleRate;
    }

    private void initializeAudioRecorder(int bufferSize, int sampleRate) throws AudioReadException {
        audioRecorder = new AudioRecord(AUDIO_SOURCE,
                sampleRate,
                CHANNEL_CONFIGURATION,
                AUDIO_FORMAT,
                bufferSize);

        // Echo cancellation is attempted before the state check, so it is tried even on a recorder
        // that then fails to initialize.
        tryEnableEchoCancellation(audioRecorder.getAudioSessionId());

        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseEchoCanceler();
            audioRecorder.release();
            audioRecorder = null;
            throw new AudioReadException("Failed to initialize mic audio recording");
        }
    }

    /**
     * Each outcome only logs, so a missing or failing echo canceller never stops recorder setup.
     */
    private void tryEnableEchoCancellation(int audioSessionId) {
        if (!AcousticEchoCanceler.isAvailable()) {
            AxisLog.w("Echo cancellation not available");
            return;
        }

        AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioSessionId);
        if (aec == null) {
            AxisLog.d("Device does not implement AcousticEchoCanceler");
            return;
        }
        echoCanceler = aec;

        if (aec.getEnabled()) {
            AxisLog.d("Echo cancellation already enabled");
        } else {
            int result = aec.setEnabled(true);

            if (result != AudioEffect.SUCCESS) {
                AxisLog.e("Failed to enable echo cancellation, error: " + result);
            } else {
                AxisLog.d("Echo cancellation enabled successfully");
            }
        }
    }

    /**
     * getMinBufferSize returns ERROR or ERROR_BAD_VALUE for an unsupported rate and format.
     * Turning these into AudioReadException lets setupAudioRecorder move on to the fallback rate.
     */
    private int calculateRecordingBufferSize(int sampleRateInHz) throws AudioReadException {
        int minimumAudioRecorderBufferSizeInBytes =
                AudioRecord.getMinBufferSize(sampleRateInHz, CHANNEL_CONFIGURATION, AUDIO_FORMAT);

        if (minimumAudioRecorderBufferSizeInBytes == AudioRecord.ERROR
                || minimumAudioRecorderBufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
            throw new AudioReadException("Failed to determine minimum audio recorder buffer size with error code: "
                    + minimumAudioRecorderBufferSizeInBytes);
        }

        return minimumAudioRecorderBufferSizeInBytes;
    }
}
