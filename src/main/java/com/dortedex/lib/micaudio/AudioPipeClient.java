/*
 * Connects an audio source to an audio sink through a pair of piped streams, drives both through a
 * start and stop sequence and exposes one pipe state to listeners. setUp registers this object as
 * listener on both components and picks a transcoder. startAsync builds the streams in a
 * background task and starts the sink; the sink's ACTIVE callback starts the source, and the
 * source's ACTIVE callback makes the pipe ACTIVE. Stops and faults run the same chain backwards
 * through the two state callbacks. sourceError and sinkError hold one side's error until the other
 * side has stopped.
 */
package com.dortedex.lib.micaudio;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioSetupException;
import com.dortedex.lib.micaudio.exception.AudioSinkException;
import com.dortedex.lib.micaudio.exception.AudioSourceException;
import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.micaudio.source.AudioSource;
import com.dortedex.lib.micaudio.transcoder.AudioTranscoder;
import com.dortedex.lib.micaudio.transcoder.PCMToMuLawEncoder;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AudioPipeClient implements AudioSource.AudioSourceListener, AudioSink.AudioSinkListener {

    public enum State {
        IDLE,
        STARTING,
        ACTIVE,
        STOPPING,
        FAULTED
    }

    public interface AudioPipeListener {
        void onAudioPipeStateChanged();
    }

    /**
     * Shared by every instance and scanned in insertion order, so the encoder added in the static
     * block wins over any later addition for the same encoding pair.
     */
    private static final List<AudioTranscoder> TRANSCODERS = new ArrayList<>();

    private AudioSource audioSource;
    private AudioSink audioSink;
    private AudioTranscoder transcoder;

    private PipedInputStream sinkInputStream;
    private PipedOutputStream sourceOutputStream;

    /**
     * One cached thread pool shared by all pipes, handed to both the sink and the source when they
     * are started.
     */
    private static final Executor AUDIO_STREAM_EXECUTOR;
    private final AtomicReference<State> pipeState = new AtomicReference<>(State.IDLE);
    private final List<AudioPipeListener> listeners = new CopyOnWriteArrayList<>();

    private AudioException error;
    /**
     * Error strings captured when the source or sink faults, kept until the other side reaches a
     * final state so the pipe can report the first failure; cleared on setUp and on each start.
     */
    private String sourceError;
    private String sinkError;

    /**
     * Serializes the start and stop state checks and the creation of the piped streams, so a stop
     * cannot interleave with the state check in startAsync.
     */
    private final Object audioTransmitLock = new Object();

    static {
        TRANSCODERS.add(new PCMToMuLawEncoder());

        AUDIO_STREAM_EXECUTOR = Executors.newCachedThreadPool();
    }

    /**
     * Setup the pipe
     *
     * @param source audio source
     * @param sink audio sink
     */
    public void setUp(final AudioSource source, final AudioSink sink) {
        this.audioSource = source;
        this.audioSink = sink;
        this.audioSource.addStateChangeListener(this);
        this.audioSink.addStateChangeListener(this);

        // Chosen once here, so transcoders registered after setUp are never seen by this pipe; a
        // null result is only reported when startAsync is called.
        this.transcoder = pickTranscoder();

        // Listeners fire only if the pipe was not already IDLE, for example when a faulted pipe is
        // set up again.
        setStateAndNotifyStateChange(State.IDLE);
        clearErrors();
    }

    public static void addAudioTranscoder(final AudioTranscoder audioTranscoder) {
        TRANSCODERS.add(audioTranscoder);
    }

    public void addListener(final AudioPipeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final AudioPipeListener listener) {
        this.listeners.remove(listener);
    }

    public void removeListeners() {
        this.listeners.clear();
    }

    public State getState() {
        return pipeState.get();
    }

    public AudioException getError() {
        return this.error;
    }

    /**
     * Start capturing audio and transmit the data to the sink.
     * Use {@link AudioPipeListener#onAudioPipeStateChanged()} to get callback on state changed.
     */
    public void startAsync() {
        if (audioSource == null || audioSink == null) {
            AxisLog.e("AudioPipeClient not properly initialized. Call set-up before starting pipe.");
            // Setup failures move the pipe to FAULTED and store the error for getError instead of
            // throwing.
            notifyError(new AudioSetupException("AudioPipeClient not properly initialized. Call set-up before starting pipe."));
            return;
        }
        if (transcoder == null) {
            String errorString = String.format("No transcoder available for given input encoding: %s and output encoding: %s", audioSource.getEncoding(), audioSink.getExpectedEncoding());
            AxisLog.e(errorString);
            notifyError(new AudioSetupException(errorString));
            return;
        }
        synchronized (audioTransmitLock) {

            // Starting is allowed from IDLE or FAULTED only, so a pipe can be restarted after an
            // error, but a second start while STARTING, ACTIVE or STOPPING is dropped.
            if (pipeState.get() != State.IDLE && pipeState.get() != State.FAULTED) {
                AxisLog.d("Audio pipe is in state " + pipeState + ", ignore start request");
                return;
            }
            AxisLog.d("Start capture and transmission of audio");

            // Errors are cleared before STARTING is announced, so listeners never see a stale
            // error next to the new state.
            clearErrors();
            setStateAndNotifyStateChange(State.STARTING);
        }
        // Called outside the lock because the work is queued to a background task, which takes the
        // lock itself.
        startAudioTransmission();
    }

    public void stop() {
        synchronized (audioTransmitLock) {

            if (pipeState.get() != State.STARTING && pipeState.get() != State.ACTIVE) {
                AxisLog.d("Stop request ignored, state = " + pipeState);
                return;
            }
            AxisLog.d("Stop capture and transmission of audio.");

            setStateAndNotifyStateChange(State.STOPPING);

            // A running source is stopped first; its IDLE callback stops the sink, and the sink's
            // IDLE callback returns the pipe to IDLE. If the source never started, as while still
            // STARTING, the sink is stopped directly.
            if (audioSource != null && audioSource.getState() != AudioSource.State.IDLE) {
                audioSource.stop();
            } else if (audioSink != null){
                AxisLog.d("Source was already stopped or not yet started, stopping sink");
                audioSink.stop();
            } else {
                AxisLog.w("Neither source nor sink running, force stop pipe");
                setStateAndNotifyStateChange(State.IDLE);
            }
        }
    }

    /** Pick first matching transcoder if available **/
    private AudioTranscoder pickTranscoder() throws IllegalStateException {
        if (this.audioSink == null || this.audioSource == null) {
            throw new IllegalStateException("Failed to pick transcoder");
        }
        // Encodings are compared with ==, and the first transcoder whose input and output
        // encodings both match is returned.
        for (AudioTranscoder audioTranscoder : TRANSCODERS) {
            if (audioTranscoder.getPreEncoding() == this.audioSource.getEncoding() &&
                    audioTranscoder.getPostEncoding() == this.audioSink.getExpectedEncoding()) {
                return audioTranscoder;
            }
        }
        return null;
    }

    private void startAudioTransmission() {
        Task.<Void>callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                synchronized (audioTransmitLock) {
                    if (audioSink == null || audioSource == null) {
                        throw new IllegalStateException("Failed to configure piped stream.");
                    }

                    // New streams are built on every start from the source encoding, both sample
                    // rates and the transcoder; the source later writes into sourceOutputStream
                    // and the sink reads the connected sinkInputStream.
                    sourceOutputStream = new AudioPipedOutputStream(
                            audioSource.getEncoding(), audioSource.getSampleRate(),
                            audioSink.getExpectedSampleRate(), transcoder);
                    sinkInputStream = new PipedInputStream();
                    sourceOutputStream.connect(sinkInputStream);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Any exception thrown by the callable, including the IllegalStateException above,
                // ends up here and faults the pipe with its message.
                if (task.isFaulted()) {
                    AxisLog.e("Failed to set up audio piped streams");
                    notifyError(new AudioException(task.getError().getMessage()));
                } else {
                    if (audioSink == null) {
                        notifyError(new AudioSinkException("Failed to start audio sink, null."));
                    } else {
                        // Only the sink is started here; the source is started from
                        // onAudioSinkStateChange once the sink reports ACTIVE, so the reading end
                        // runs before anything is written.
                        audioSink.startAsync(sinkInputStream, AUDIO_STREAM_EXECUTOR);
                    }
                }
                return null;
            }
        });
    }

    private void stopAndNotifyError(final AudioException error) {
        notifyError(error);
        AxisLog.d("Stopping pipe due to an error.");
        // notifyError has already set FAULTED, so this stop call is ignored by its own state
        // check; the net effect is that the error is recorded and the pipe faulted.
        stop();
    }

    private void setStateAndNotifyStateChange(final State state) {
        // Listeners are called only on a real change and get no argument, so they must read
        // getState and getError themselves; the copy-on-write list lets a listener remove itself
        // during the loop.
        if (pipeState.get() != state) {
            AxisLog.d("Updating state from " + pipeState + " to " + state);
            pipeState.set(state);
            for (final AudioPipeListener listener : listeners) {
                listener.onAudioPipeStateChanged();
            }
        }
    }

    private void notifyError(final AudioException error) {
        AxisLog.d("Report audio pipe error." + error.getMessage());
        // If the pipe is already FAULTED the stored error is replaced but no listener is notified
        // again.
        this.error = error;
        setStateAndNotifyStateChange(State.FAULTED);
    }

    private void clearErrors() {
        this.error = null;
        this.sinkError = null;
        this.sourceError = null;
    }

    @Override
    public void onAudioSinkStateChange() {
        final AudioSink sink = this.audioSink;
        if (sink == null) {
            throw new IllegalStateException("Received callback from sink set to null.");
        }
        final AudioSink.State sinkState = sink.getState();
        AxisLog.d("Audio sink changed state to " + sinkState);

        switch (sinkState) {
            case ACTIVE:
                // A stop arrived while the sink was still starting, so the sink is stopped instead
                // of the source being started.
                if (pipeState.get() == State.STOPPING) {
                    AxisLog.d("Stop request received before sink entered active state, stopping sink.");
                    this.audioSink.stop();
                } else if (pipeState.get() == State.STARTING) {
                    if (this.audioSource != null) {
                        this.audioSource.startAsync(sourceOutputStream, AUDIO_STREAM_EXECUTOR);
                    } else {
                        AxisLog.w("Sink got active but missing source, stopping sink");
                        this.audioSink.stop();
                    }
                } else {
                    AxisLog.w("Unhandled state when sink entered active state, pipe state = " + pipeState);
                }
                break;
            case FAULTED:
                if (pipeState.get() == State.STOPPING && this.audioSource != null && this.audioSource.getState() == AudioSource.State.STOPPING) {
                    // Throw away the faulted error because this is the expected result of the pipe and source is stopping
                    AxisLog.d("Ignore sink faulted state, result of pipe and source are stopping.");
                    // sinkError is not stored on this path, so the source's later IDLE callback
                    // finds the sink FAULTED with no sinkError and puts the pipe to IDLE rather
                    // than FAULTED.
                    break;
                }
                this.sinkError = this.audioSink.getError();
                AxisLog.d("Audio sink reported an error, state " + sinkState + ", sourceState " + (this.audioSource != null ? this.audioSource.getState() : "null")
                        + ", error " + this.sinkError);

                if (pipeState.get() != State.IDLE && (this.audioSource == null || this.audioSource.getState() == AudioSource.State.IDLE || this.audioSource.getState() == AudioSource.State.FAULTED)) {
                    // When sink faults by it self, then also stop source. If the source has already stopped
                    // then directly notify pipe fails because of audio sink behavior.
                    notifyError(new AudioSinkException(this.sinkError));
                } else {
                    // The source is still running, so it is stopped; its IDLE callback then sees
                    // the sink FAULTED and reports the stored sinkError.
                    AxisLog.d("Stopping source");
                    this.audioSource.stop();
                }
                break;
            case IDLE:
                // A stored source error means the sink was stopped because the source faulted.
                // Example: the source faults while the sink is ACTIVE, the sink is stopped, and
                // this IDLE callback faults the pipe with the source error.
                if (this.sourceError != null) {
                    stopAndNotifyError(new AudioSourceException(sourceError));
                } else {
                    setStateAndNotifyStateChange(State.IDLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioSourceStateChange() {
        final AudioSource source = this.audioSource;
        if (source == null) {
            throw new IllegalStateException("Received callback from source set to null.");
        }
        final AudioSource.State sourceState = source.getState();
        AxisLog.d("Audio source changed state to " + sourceState);

        switch (sourceState) {
            case ACTIVE:
                // The pipe counts as ACTIVE only once the source runs, since the sink was started
                // first.
                setStateAndNotifyStateChange(State.ACTIVE);
                break;
            case FAULTED:
                this.sourceError = audioSource.getError();
                AxisLog.d("Audio source reported an error, state " + sourceState + ", sourceState " + this.audioSource.getState()
                        + ", error " + this.sourceError);
                // If the sink still runs it is stopped first and its IDLE callback reports
                // sourceError; otherwise nothing is left to stop and the pipe faults at once.
                if (this.audioSink != null && this.audioSink.getState() != AudioSink.State.IDLE && this.audioSink.getState() != AudioSink.State.FAULTED) {
                    AxisLog.d("Stopping sink");
                    this.audioSink.stop();
                } else {
                    notifyError(new AudioSourceException(this.sourceError));
                }
                break;
            case IDLE:
                // A faulted sink with a stored error means the sink failed first and this source
                // stop followed from it; without a stored error the sink fault came from the stop
                // itself, so the pipe just goes IDLE.
                if (this.audioSink != null && this.audioSink.getState() == AudioSink.State.FAULTED) {
                    if (this.sinkError != null) {
                        notifyError(new AudioSinkException(this.sinkError));
                    } else {
                        setStateAndNotifyStateChange(State.IDLE);
                    }
                } else if (this.audioSink != null) {
                    // Normal stop path: the source is down, so the sink is stopped and its IDLE
                    // callback sets the pipe to IDLE.
                    this.audioSink.stop();
                } else {
                    AxisLog.w("Audio source got state IDLE with missing sink, putting pipe to idle");
                    setStateAndNotifyStateChange(State.IDLE);
                }
                break;
            default:
                break;
        }
    }
}
