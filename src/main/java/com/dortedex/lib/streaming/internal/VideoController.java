package com.dortedex.lib.streaming.internal;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls the state of the streaming threads.
 */
public class VideoController
{
	/**
	 * Enum with the different possible errors for the VideoController.
	 */
	public enum Error {
		OPENING_STREAM,
		/**
		 * If the media codec couldn't be set up.
		 */
		CONFIGURING_MEDIA_CODEC,
		/**
		 * If an error occurred while reading the stream.
		 */
		READING_STREAM,
		/**
		 * If no frames are rendered before a timeout occurs.
		 */
		RENDER_TIMEOUT,
		/**
		 * If no frames are read from the stream before a timeout occurs.
		 */
		OPENING_STREAM_TIMEOUT,
		/**
		 * If FFmpeg failed to open the stream.
		 */
		OPENING_FFMPEG_STREAM,
		/**
		 * If the stream's certificate didn't match what we expected while opening the stream.
		 */
		OPENING_STREAM_CERT_VALIDATION,
		/**
		 * If the stream is closed.
		 */
		STREAM_CLOSED
	}

	/**
	 * Enum with the different warnings the VideoController can send.
	 */
	public enum Warning {
		/**
		 * Occurs when the first I-frame is missing in the stream.
		 */
		FIRST_I_FRAME_LOST
	}

	public enum ThreadClient {
		VIDEO_RENDER_CLIENT,
		FFMPEG_CLIENT,
		AUDIO_RENDER_CLIENT,
		VIDEO_SUBMITTER_CLIENT,
		AUDIO_SUBMITTER_CLIENT
	}

	private static final String TAG = "VideoController";
	private final Map<ThreadClient, Boolean> acknowlegedState = new HashMap<>();
	private List<ThreadClient> registeredClients = new ArrayList<>();
	private final List<OnStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
	private final List<OnTimeChangedListener> timeListeners = new CopyOnWriteArrayList<>();
	private volatile VideoState videoState = VideoState.STARTING;
	private boolean renderingStarted;
	private final String id;

	private boolean firstTimestamp = true;
	private long startTimeInMicros;
	private volatile long playOffsetInMicros;
	private long masterTimestampInMicros;
	private boolean done;

	private SurfaceProvider surfaceProvider;
	private Error error;

	public VideoController() {
		this(null);
	}

	public VideoController(SurfaceProvider surfaceProvider) {
		this.surfaceProvider = surfaceProvider;
		id = generateIdThatIsSomewhatUnique();
		AxisLog.d(TAG, "videoController: id=" + id + " created.");
	}

	public synchronized void newMediaSize(final int width, final int height) {
		if (surfaceProvider == null) {
			AxisLog.w("Surface provider was null. Set surface provider before updating media size");
			return;
		}

		runOnMain(new Runnable() {
			@Override
			public void run() {
				surfaceProvider.setMediaSize(width, height);
			}
		});
	}

	/**
	 * Marks the current state as acknowledged by the given thread. When all registered threads
	 * have acknowledged it, STARTING moves on to PLAYING and STOPPING moves on to STOPPED.
	 *
	 * @param client The thread calling this function.
	 */
	public synchronized void acknowledgeNewState(ThreadClient client)
	{
		AxisLog.d( TAG, "videoController: id=" + id + " " + videoState + " acknowledged by " + client);
		acknowlegedState.put(client, true);

		if (isStateAcknowledgedByAll())
		{
			switch (videoState)
			{
				case STARTING:
					setState(VideoState.PLAYING);
					break;
				case STOPPING:
					setState(VideoState.STOPPED);
					break;
				case PAUSED:
				case DONE:
				case PLAYING:
				case STOPPED:
				default:
					break;
			}
		}
	}

	public synchronized void register(ThreadClient client)
	{
		AxisLog.d( TAG, "videoController: id=" + id + " Register " + client.name() + ", videoState="+ videoState);
		registeredClients.add(client);
	}

	public synchronized long getPlayOffsetInMicros() {
		return playOffsetInMicros;
	}

	public synchronized boolean isDone() {
		return done;
	}

	public VideoState getState() {
		return videoState;
	}

	public synchronized void stop() {
		AxisLog.v(TAG, "STOP called for videoController: id" + id);
		if (isStarting() || isPlaying() || isPaused()) {
			AxisLog.d(TAG, "videoController: id=" + id + " Stop video stream.");
			setState(VideoState.STOPPING);
		} else {
			AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: stop() on "
					+ videoState);
		}
	}

	public synchronized void pause() {
		AxisLog.v(TAG, "PAUSE called for videoController: id" + id);
		if (isPlaying() || isStarting()) {
			AxisLog.d(TAG, "videoController: id=" + id + " Pause video stream.");
			setState(VideoState.PAUSED);
		} else {
			AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: pause() on "
					+ videoState);
		}
	}

	public synchronized void resume() {
		AxisLog.v(TAG, "RESUME called for videoController: id" + id);
		if (isPaused()) {
			AxisLog.d(TAG, "videoController: id=" + id + " Resume video stream.");
			setState(VideoState.PLAYING);
		} else if (!isPlaying()) {
			AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: resume() on " +
					videoState);
		}
	}

	public synchronized void error(Error error) {
		AxisLog.d(TAG, "videoController: id" + id + " error(" + error + ")");
		AxisLog.logStackTrace();

		// Already set an error, no need to notify about another, just ignore them.
		if (this.error != null) {
			return;
		}
		this.error = error;
		if (isStarting() || isPlaying() || isPaused() || isStopping()) {
			if (isPaused()) {
				AxisLog.d("Silently stopping due to error while paused");
			} else {
				sendError(error);
			}

			stop();
		} else {
			AxisLog.w(TAG, "videoController: id=" + id + "Invalid state transfer: error() on " +
					videoState);
		}
	}

	public Error getError() {
		return error;
	}

	public synchronized void sendWarning(final Warning warning) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnStateChangedListener listener : stateListeners) {
					listener.onWarning(warning);
				}
			}
		});
	}

	public synchronized void done() {
		if (isPlaying()) {
			setState(VideoState.DONE);
			done = true;
			setState(VideoState.STOPPING);
		} else {
			AxisLog.w(TAG, "Invalid state transfer: done() on " + videoState);
		}
	}

	public boolean isPlaying() {
		return getState() == VideoState.PLAYING;
	}

	public boolean isStopping() {
		return getState() == VideoState.STOPPING;
	}

	public boolean isStopped() {
		return getState() == VideoState.STOPPED;
	}

	public boolean isStarting() {
		return getState() == VideoState.STARTING;
	}

	public boolean isPaused() {
		return getState() == VideoState.PAUSED;
	}

	public synchronized void notifyNewTimestampInMicroseconds(final long timeInMicros) {
		this.masterTimestampInMicros = timeInMicros;

		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (firstTimestamp) {
					firstTimestamp = false;
					startTimeInMicros = timeInMicros;
				} else {
					playOffsetInMicros = timeInMicros - startTimeInMicros;
				}

				AxisLog.v(TAG, "playOffsetInSec=" + (playOffsetInMicros / 1000000.0f));

				for (OnTimeChangedListener listener : timeListeners) {
					listener.onTimeChanged(timeInMicros);
				}
			}
		});
	}

	public synchronized void notifyNoFrameFoundForBackStep(final long timeInMicros) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnStateChangedListener listener : stateListeners) {
					listener.onNeedStreamForBackwardStep(timeInMicros);
				}
			}
		});
	}

	public long getMasterTimestampInMicros() {
		return masterTimestampInMicros;
	}

	public synchronized void addOnStateChangedListener(OnStateChangedListener listener)
	{
		stateListeners.add(listener);
	}
	
	public synchronized void removeOnStateChangedListener(OnStateChangedListener listener)
	{
		stateListeners.remove(listener);
	}

	public synchronized void addOnTimeChangedListener(OnTimeChangedListener listener) {
		timeListeners.add(listener);
	}

	public synchronized void removeOnTimeChangedListener(OnTimeChangedListener listener) {
		timeListeners.remove(listener);
	}

	public synchronized void clearListeners() {
		AxisLog.d(TAG, "Clearing listeners. Id: " + id);
		stateListeners.clear();
		timeListeners.clear();
	}

	public String getId() {
		return id;
	}

	public void renderingStarted() {
		renderingStarted = true;
		sendRenderingStarted();
	}

	public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
		this.surfaceProvider = surfaceProvider;
	}

	public boolean isRenderingStarted() {
		return renderingStarted;
	}

	private String generateIdThatIsSomewhatUnique() {
		String timeStamp = String.valueOf(System.currentTimeMillis());
		return timeStamp.substring(timeStamp.length() - 5);
	}


	/**
	 * Checks if all registered threads has acknowledged the new state.
	 *
	 * @return True if all registered threads has acknowledged this state, false if any of them has not.
	 */
	private boolean isStateAcknowledgedByAll() {
		synchronized (this) {
			for (ThreadClient client : registeredClients) {
				if (acknowlegedState.get(client) == null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets all registered threads to not acknowledge anything.
	 */
	private synchronized void clearAcknowledge() {
		acknowlegedState.clear();
	}

	/**
	 * Tells all listeners that the state has changed.
	 * @param state The newly set state.
	 */
	private synchronized void sendState(final VideoState state) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnStateChangedListener listener : stateListeners) {
					listener.onStateChanged(state);
				}
			}
		});
	}

	private synchronized void sendError(final Error error) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnStateChangedListener listener : stateListeners) {
					AxisLog.d(TAG, "videoController: id" + id + " sending error.");
					listener.onError(error);
				}
			}
		});
	}


	private synchronized void sendRenderingStarted() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnStateChangedListener listener : stateListeners) {
					listener.onRenderingStarted();
				}
			}
		});
	}


	/**
	 * Sets the state of the videoController.
	 * @param newState The new VideoState to be set.
	 */
	private synchronized void setState(VideoState newState) {
		AxisLog.d( TAG, "videoController: id=" + id + " oldVideoState=" + videoState +
				", newVideoStart=" + newState);

		// Set the new state, then clear all acknowledges of the previous one.
		videoState = newState;
		clearAcknowledge();
		sendState(newState);
	}

	private synchronized void runOnMain(Runnable run) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			run.run();
		} else {
			(new Handler(Looper.getMainLooper())).post(run);
		}
	}
}
