/*
 * Captures microphone audio on a background task and writes it as PCM bytes to a caller's output
 * stream, reporting progress through a shared state that listeners are told about. startAsync
 * makes a fresh cancellation source, moves to STARTING and runs startProcessingAudio on the given
 * executor. That loop creates the mic reader, moves to ACTIVE, then reads, optionally mixes and
 * writes chunks until the reader is cleared, a read fails or cancellation is seen. stop moves to
 * STOPPING and cancels, and the task's continuation then sets FAULTED or IDLE. micReaderLock
 * guards the mic reader, which both the capture loop and stop may clear.
 */
package com.dortedex.lib.micaudio.source;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.ArrayData;
import com.dortedex.lib.micaudio.effect.Mixer;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioReadException;
import com.dortedex.lib.micaudio.exception.AudioSourceException;
import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class CaptureMicAudioClient implements AudioSource {

    /**
     * Sample rate reported by getSampleRate whenever no mic reader exists, such as before a start
     * or after cleanup.
     */
    private static final int DEFAULT_SAMPLE_RATE = 16000;

    /**
     * Replaced on every startAsync; stop only cancels it, and the capture loop checks it after
     * each read returns.
     */
    private CancellationTokenSource cts;
    /**
     * Created, read and cleared under micReaderLock; null ends the capture loop.
     */
    private MicReader micReader;
    private DummyDataSender dummyDataSender;
    private final Mixer mixer;

    /**
     * Volatile because a caller's thread sets it while the capture loop reads it once per chunk.
     */
    private volatile boolean sendDummyData;
    private final Object micReaderLock = new Object();

    private final List<AudioSourceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts IDLE and changes only through setStateAndNotifyListeners.
     */
    private final AtomicReference<State> state = new AtomicReference<>(AudioSource.State.IDLE);

    /**
     * Cleared on each start and set only when the task faults with no cancel requested.
     */
    private String error;

    public CaptureMicAudioClient() {
        this(null);
    }

    public CaptureMicAudioClient(Mixer mixer) {
        this.mixer = mixer;
    }

    @Override
    public void startAsync(final OutputStream audioOutputStream, Executor executor) {
        AxisLog.d("Start capturing audio from the microphone.");

        // A fresh source per start, so a cancel left over from an earlier stop does not end the
        // new capture on its first read.
        cts = new CancellationTokenSource();
        error = null;

        setStateAndNotifyListeners(State.STARTING);

        Task.call(new Callable<Void>() {
            public Void call() throws AudioException, IOException {
                startProcessingAudio(audioOutputStream);
                return null;
            }
        }, executor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // A fault that follows a cancel request counts as a normal end and leads to IDLE
                // rather than FAULTED.
                if (task.isFaulted() && !cts.isCancellationRequested()) {
                    error = task.getError().getMessage();
                    AxisLog.w("Failed to capture mic audio, error: " + error);
                    setStateAndNotifyListeners(State.FAULTED);
                } else {
                    setStateAndNotifyListeners(State.IDLE);
                }
                return null;
            }
        });
    }

    @Override
    public void stop() {
        // Stop any ongoing task to send dummy data.
        if (dummyDataSender != null) {
            AxisLog.d("Stopping dummy data sender.");
            dummyDataSender.cancel();
        }

        // Only schedule the cancel of the datacapture task if the current state would indicate there being an ongoing capture.
        if (state.get() != State.STARTING && state.get() != State.ACTIVE) {
            AxisLog.d("Stop called but audio capture is not ongoing. state " + state.get());
            return;
        }

        setStateAndNotifyListeners(State.STOPPING);

        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop capturing audio from the microphone by cancelling the task.");
            cts.cancel();
        } else {
            // Trying to stop capturing audio when the stop has already been issued (but not yet happened).
            // Make sure release of mic reader is done.
            AxisLog.d("Tried to stop but the audio capture task is already cancelled.");
            synchronized (micReaderLock) {
                if (micReader != null) {
                    micReader.stop();
                    micReader = null;
                }
            }
        }
    }

    @Override
    public void setSendDummyData(boolean sendDummyData) {
        AxisLog.d("Setting mute audio transmit to: " + sendDummyData);
        this.sendDummyData = sendDummyData;
    }

    @Override
    public AudioEncoding getEncoding() {
        return AudioEncoding.PCM;
    }

    @Override
    public int getSampleRate() {
        // Local copy, so the null check and the call use the same reader even if another thread
        // clears the field in between.
        MicReader reader = micReader;
        return (reader == null) ? DEFAULT_SAMPLE_RATE : reader.getReadSampleRate();
    }

    @Override
    public State getState() {
        return state.get();
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void addStateChangeListener(AudioSourceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeStateChangeListener(AudioSourceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the executor thread. If the mic reader cannot be created, the exception is rethrown
     * unless dummy data is on. Otherwise each pass reads a chunk under the lock, ends with
     * AudioReadException on READ_FAILURE or breaks after cleanup once cancelled, then mixes, trims
     * and writes. Write failures close the stream and stop the reader before the exception is
     * rethrown.
     */
    private void startProcessingAudio(final OutputStream audioOutputStream) throws AudioException, IOException {
        try {
            createMicReader();
        } catch (AudioException ae) {
            AxisLog.e("Could not initialize mic reader", ae);
            if (!sendDummyData) {
                // Don't supress this exception. Mic reader failed to init and there's no point of continue.
                throw ae;
            } else {
                AxisLog.d("Sending dummy data instead of mic audio data.");
                // In dummy-data mode the state becomes ACTIVE although no mic is open.
                setStateAndNotifyListeners(State.ACTIVE);
                dummyDataSender = new DummyDataSender();
                dummyDataSender.send(audioOutputStream, true);
                return;
            }
        }
        short[] readBuffer = getReadBuffer();

        setStateAndNotifyListeners(State.ACTIVE);
        int read;
        // The unlocked check is a quick test; the locked recheck catches stop or cleanup clearing
        // the reader between the check and the read.
        while (micReader != null) {
            synchronized (micReaderLock) {
                if (micReader == null) {
                    break;
                }
                read = micReader.read(readBuffer, 0, readBuffer.length);
            }

            AxisLog.v("Read " + read + " sample(s) of audio data.");
            if (read == MicReader.READ_FAILURE) {
                AxisLog.d("Mic read failure in state " + state.get());
                cleanup(audioOutputStream);
                throw new AudioReadException("Failed to read audio from the mic.");
            } else if (cts.isCancellationRequested()) {
                AxisLog.d("Task has been cancelled - capture no more audio data. state " + state.get());
                cleanup(audioOutputStream);
                break;
            }

            // The mixer works in place on the whole buffer before it is trimmed to the samples
            // actually read.
            if (mixer != null) {
                mixer.process(readBuffer);
            }

            short[] normalAudioData = getAudioDataFromBuffer(readBuffer, read);
            // A zero-filled array of the same length keeps the stream receiving the same amount of
            // data, but as silence.
            short[] audioData = sendDummyData ? new short[normalAudioData.length] : normalAudioData;
            ArrayData arrayData = new ArrayData(audioData);

            writeOutputData(audioOutputStream, arrayData);
        }
    }

    private void createMicReader() throws AudioException {
        synchronized (micReaderLock) {
            AxisLog.d("Creating mic reader");

            micReader = new MicReader();
            micReader.init();
            micReader.start();
        }
    }

    /**
     * Buffer length follows the reader's recording buffer size; throws if the reader was cleared
     * after creation.
     */
    private short[] getReadBuffer() throws AudioException {
        synchronized (micReaderLock) {
            if (micReader == null) {
                throw new AudioSourceException("Failed to initialize read buffer");
            }

            return new short[micReader.getRecordingBufferSizeInShorts()];
        }
    }

    private void writeOutputData(final OutputStream audioOutputStream, ArrayData arrayData) throws IOException {
        try {
            audioOutputStream.write(arrayData.getBytes());
        } catch (IOException ioe) {
            AxisLog.e("Failed to write to output stream: " + ioe);
            cleanup(audioOutputStream);
            throw ioe;
        }
    }

    /**
     * Runs under the lock, and only the call that still finds a reader closes the stream and stops
     * the reader, so the read-failure, cancel and write-failure paths can all call it; later calls
     * just log.
     */
    private void cleanup(OutputStream audioOutputStream) throws IOException {
        synchronized (micReaderLock) {
            if (micReader == null) {
                AxisLog.d("Clean up request when mic reader was null");
                return;
            }

            AxisLog.d("Clean up the audio capturing. Close stream and stop/release the mic reader");
            audioOutputStream.close();
            if (micReader != null) {
                micReader.stop();
                micReader = null;
            }
            AxisLog.d("Clean up done.");
        }
    }

    /**
     * With a 1024-entry buffer and 512 samples read, a new 512-entry copy is returned; with all
     * 1024 read, the buffer itself is returned with no copy.
     */
    private short[] getAudioDataFromBuffer(final short[] buffer, final int readShorts) {
        return readShorts < buffer.length ? Arrays.copyOf(buffer, readShorts) : buffer;
    }

    /**
     * Returns early when the state is unchanged, so listeners hear only real transitions; they get
     * no argument and must call getState.
     */
    private void setStateAndNotifyListeners(final State state) {
        if (this.state.get() == state) {
            return;
        }

        AxisLog.d("Updating state from " + this.state + " to " + state);
        this.state.set(state);
        for (AudioSourceListener listener : listeners) {
            listener.onAudioSourceStateChange();
        }
    }
}
