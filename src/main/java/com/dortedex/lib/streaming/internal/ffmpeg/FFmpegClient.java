/*
 * Opens a stream through an FFmpegMediaExtractor, starts the video decoder, then reads frames and
 * routes them to separate video and audio submitter threads. The shared VideoController drives
 * cancellation: clientSetup checks isStopping at each stage and stops early if a stop has arrived.
 * clientPlay uses the extractor and submitters that clientSetup created. Playback speed and the
 * audio flag are kept in fields, so they can be set before the submitters exist and are applied
 * when the submitters are created.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.internal.audio.AudioSubmitterClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.internal.video.VideoSubmitterClient;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;

public class FFmpegClient extends AbstractStreamClient
		implements FFmpegMediaExtractor.MediaExtractorErrorListener {
	private static final String TAG = "FFmpegClient";

	public static final float BASE_PLAYBACK_SPEED = 1.0f;
	/**
	 * isCloseToBaseSpeed counts a speed as base if it lies within this distance of 1.0. For
	 * example 1.0005 counts as base and 1.002 does not.
	 */
	public static final float BASE_PLAYBACK_SPEED_TOLERANCE = .001f;
	private VideoDecoder videoDecoder;

	public interface FFmpegClientListener {
		void streamOpened(FFmpegClient fFmpegClient, boolean isStreamOpen);
	}

	private boolean readFramesImmediately;
	private FFmpegMediaExtractor mediaExtractor;
	private FFmpegClientListener fFmpegClientListener;

	private VideoSubmitterClient videoSubmitter;
	private AudioSubmitterClient audioSubmitter;

	private boolean eof;
	private boolean enableNativeDebug;
	private float playbackSpeed = BASE_PLAYBACK_SPEED;	// Assume base playback speed
	private boolean isAudioOn = true;	// Assume audio is on by default


	public FFmpegClient(VideoController videoController, VideoDecoder videoDecoder,
			StreamRequest request, FFmpegClientListener listener, boolean readFramesImmediately) {
		super(videoController, request, VideoController.ThreadClient.FFMPEG_CLIENT);
		this.videoDecoder = videoDecoder;
		this.enableNativeDebug = request.nativeDebugEnabled();
		this.fFmpegClientListener = listener;
		this.readFramesImmediately = readFramesImmediately;
	}

	/**
	 * Only cancels the extractor and does not close or release it as clientStop does, then resets
	 * both submitters. Each step is null-checked, so it can be called before setup.
	 */
	public void stopStream() {
		if (mediaExtractor != null) {
			AxisLog.d(TAG, "Closing media extractor.");
			mediaExtractor.cancel();
		}

		resetBuffers();
	}

	public void resetBuffers() {
		if (videoSubmitter != null) {
			videoSubmitter.clientReset();
		}

		if (audioSubmitter != null) {
			audioSubmitter.clientReset();
		}
	}

	/**
	 * Stored so that clientSetup can apply the flag to an audio submitter created later, and
	 * forwarded at once if one already exists.
	 */
	public synchronized void setAudioOn(boolean isAudioOn) {
		this.isAudioOn = isAudioOn;

		if (audioSubmitter != null) {
			audioSubmitter.setAudioOn(isAudioOn);
		}
	}

	/**
	 * Once the audio submitter exists, its own flag is reported, otherwise the stored value.
	 */
	public synchronized boolean isAudioOn() {
		return (audioSubmitter != null) ? audioSubmitter.isAudioOn() : isAudioOn;
	}

	public synchronized void setPlaybackSpeed(float playbackSpeed) {
		this.playbackSpeed = playbackSpeed;

		if (videoSubmitter != null) {
			videoSubmitter.setPlaybackSpeed(playbackSpeed);
		}
	}

	@Override
	public synchronized void pauseStream() {
		AxisLog.d("Pausing stream");

		if (videoSubmitter != null) {
			videoSubmitter.pauseStream();
		}

		if (audioSubmitter != null) {
			audioSubmitter.pauseStream();
		}

		// The timeout task is stopped and the field cleared while paused, so a paused stream with
		// no frames is not timed out; resumeStream starts it again.
		stopDecodingTimeoutTask();
		decodingTimeoutTask = null;
	}

	@Override
	public synchronized void resumeStream() {
		AxisLog.d("Resuming stream");

		if (videoSubmitter != null) {
			videoSubmitter.resumeStream();
		}

		if (audioSubmitter != null) {
			audioSubmitter.resumeStream();
		}

		startDecodingTimeoutTask();
	}

	@Override
	public synchronized void frameStepWithInfo(FrameStepInfo info) {
		if (videoSubmitter != null) {
			videoSubmitter.frameStepWithInfo(info);
		}

		if (audioSubmitter != null) {
			audioSubmitter.frameStepWithInfo(info);
		}
	}

	/**
	 * Gets the creation time of the media timeline from the media extractor.
	 *
	 * @return The creation time of the media timeline.
	 */
	public long getCreationTime() {
		// Needs the extractor that clientSetup creates; before that, mediaExtractor is null.
		return mediaExtractor.getCreationTime();
	}

	public static boolean isCloseToBaseSpeed(float playbackSpeed) {
		return Math.abs(playbackSpeed - BASE_PLAYBACK_SPEED) <= BASE_PLAYBACK_SPEED_TOLERANCE;
	}

	public void startReadingFrames() {
		// Also needs the extractor created in clientSetup.
		mediaExtractor.startReadingFramesFromStream();
	}

	@Override
	protected void clientStop() {
		// The order is cancel, then close, then release. The extractor is null if setup returned
		// before creating it.
		if (mediaExtractor != null) {
			AxisLog.d(TAG, "Closing media extractor.");
			mediaExtractor.cancel();

			mediaExtractor.closeStream();

			AxisLog.d(TAG, "Clearing media extractor frame buffer.");
			mediaExtractor.release();
		}
	}

	@Override
	protected void clientSetup() {
		AxisLog.d(TAG, "Setup FFmpeg Client");

		// If the controller is already stopping or stopped, setup returns before any extractor
		// exists.
		if (videoController.isStopping() || videoController.isStopped()) {
			AxisLog.d(TAG, "Not playing, cancelling stream.");
			return;
		}
		mediaExtractor = new FFmpegMediaExtractor(this);
		// STOPPED is reached only after every registered thread has acknowledged STOPPING, and at
		// that point the underlying RTSP stream is closed.
		videoController.addOnStateChangedListener(new OnStateChangedListener()
		{
			@Override
			public void onStateChanged(VideoState newState)
			{
				if (newState == VideoState.STOPPED)
				{
					mediaExtractor.getRtspClient().closeStream();
				}
			}
		});
		if (enableNativeDebug) {
			mediaExtractor.enableNativeDebug();
		}

		boolean isOpened = openStream();

		if (fFmpegClientListener != null) {
			// Don't report the stream as opened if we were stopped while opening it.
			fFmpegClientListener.streamOpened(this, isOpened && !videoController.isStopping());
		}

		if (!isOpened) {
			return;
		}

		// The check is repeated after a successful open, because the listener was told the open
		// failed if a stop came in.
		if (videoController.isStopping()) {
			AxisLog.d(TAG, "Not playing, cancelling stream.");
			mediaExtractor.cancel();
			return;
		}

		// IllegalArgumentException maps to OPENING_STREAM and every other failure to
		// CONFIGURING_MEDIA_CODEC. Each case cancels the extractor and returns without creating
		// any submitter.
		try {
			videoDecoder.startAndWaitForDecoder(mediaExtractor);
		} catch (IllegalStateException e) {
			videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
			AxisLog.e(TAG, "Could not create video decoder." + e, e);
			mediaExtractor.cancel();
			return;
		} catch (IllegalArgumentException e) {
			videoController.error(VideoController.Error.OPENING_STREAM);
			AxisLog.e(TAG, "Could not create video decoder." + e, e);
			mediaExtractor.cancel();
			return;
		} catch (InvalidCodecException e) {
			videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
			AxisLog.e(TAG, "Invalid codec, no matching hw codec found in the system." + e, e);
			mediaExtractor.cancel();
			return;
		} catch (InterruptedException | IOException e) {
			videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
			AxisLog.e(TAG, "Could not create video decoder." + e, e);
			mediaExtractor.cancel();
			return;
		} catch (NullPointerException e) {
			videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
			AxisLog.e(TAG, "Could not create video decoder. Codec type was null." + e, e);
			mediaExtractor.cancel();
			return;
		}

		if (videoController.isStopping()) {
			AxisLog.d(TAG, "Video controller is stopping after video decoder started, cancelling stream.");
			// The decoder is already running at this point, so it is released as well as the
			// extractor being cancelled.
			videoDecoder.release();
			mediaExtractor.cancel();
			return;
		}

		AxisLog.v(TAG, "Creating video and audio submitter threads!");
		videoSubmitter = new VideoSubmitterClient(videoController, videoDecoder, request, mediaExtractor);
		audioSubmitter = new AudioSubmitterClient(videoController, request, mediaExtractor);

		// Values set earlier through setAudioOn and setPlaybackSpeed are applied before the
		// threads start.
		audioSubmitter.setAudioOn(isAudioOn);
		videoSubmitter.setPlaybackSpeed(playbackSpeed);

		AxisLog.d(TAG, "Starting video and audio submitter threads!");
		videoSubmitter.start();
		audioSubmitter.start();
	}

	@Override
	protected void clientPlay() {
		AxisLog.d(TAG, "PLAY started");
		startDecodingTimeoutTask();
		MediaFrame mediaFrame = null;
		int counter = 0;
		do {
			// Consume frame.
			mediaFrame = null;
			// Polls until a frame arrives. A stop cancels the extractor and ends the poll; a null
			// frame then ends the outer loop too.
			while (mediaFrame == null) {
				mediaFrame = mediaExtractor.readNextFrame();
				if (videoController.isStopping()) {
					mediaExtractor.cancel();
					break;
				}

				if (mediaFrame == null) {
					AxisLog.v(TAG, "No frame read from queue. Queue is empty.");
				}
			}

			if (mediaFrame == null) {
				break;
			}

			counter++;
			// Audio, video and EOF frames each reset the decoding timeout. A frame of unknown type
			// that is not EOF is counted but dropped.
			if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
				AxisLog.v(TAG, "AUDIO_FRAME:ts: " + mediaFrame.getTimeStamp());
				resetDecodingTimeoutTask();
				sendAudioFrame(mediaFrame);
			} else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
				AxisLog.v(TAG, "VIDEO_FRAME:ts: " + mediaFrame.getTimeStamp());
				resetDecodingTimeoutTask();
				sendVideoFrame(mediaFrame);
			} else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_UNKNOWN &&
					mediaFrame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
				AxisLog.v(TAG, "EOF_FRAME:ts: " + mediaFrame.getTimeStamp());
				eof = true;
				resetDecodingTimeoutTask();
				// The EOF frame is passed on to the video submitter, and setting eof ends the read
				// loop after this pass.
				sendVideoFrame(mediaFrame);
			}
		}
		while (!eof && !videoController.isStopping());
		stopDecodingTimeoutTask();
		AxisLog.d(TAG, "Done reading from stream. Handled " + counter + " frames.");
	}

	private void sendVideoFrame(MediaFrame mediaFrame) {
		boolean frameQueued = false;
		// Retries until the submitter accepts the frame. If the controller starts stopping first,
		// the frame is dropped.
		while (!videoController.isStopping() && !frameQueued) {
			frameQueued = videoSubmitter.addMediaFrame(mediaFrame);
		}
	}

	private void sendAudioFrame(MediaFrame mediaFrame) {
		boolean frameQueued = false;
		// Same retry rule as sendVideoFrame, for the audio submitter.
		while (!videoController.isStopping() && !frameQueued) {
			frameQueued = audioSubmitter.addMediaFrame(mediaFrame);
		}
	}

	private boolean openStream() {
		AxisLog.d(TAG,
				"Opening stream with offset " + (request.getTargetTimeInMillis() / 1000) + "s");
		FFmpegMediaExtractor.OpenDataSourceResult openResult =
				mediaExtractor.openDataSource(request, readFramesImmediately, true);

		if (openResult != FFmpegMediaExtractor.OpenDataSourceResult.SUCCESS) {
			// A cancelled open only stops the controller, and no error is sent.
			if (mediaExtractor.isCancelled()) {
				AxisLog.d(TAG, "Stream opening was cancelled.");

				// Make sure the controller is stopped.
				videoController.stop();
			} else if (!videoController.isStopping() && !videoController.isStopped()) {
				AxisLog.d(TAG, "Opening of stream failed.");
				if (openResult == FFmpegMediaExtractor.OpenDataSourceResult.CERT_MISMATCH) {
					videoController.error(
							VideoController.Error.OPENING_STREAM_CERT_VALIDATION);
				} else {
					videoController.error(VideoController.Error.OPENING_FFMPEG_STREAM);
				}
				mediaExtractor.cancel();
			} else {
				AxisLog.d(TAG, "Stream opening failure ignored, controller stop triggered.");
			}
			return false;
		}

		AxisLog.d(TAG, "Opened stream.");
		return true;
	}

	@Override
	public void onMediaExtractionError() {
		// VideoController.error keeps only the first error and then stops the controller, so
		// repeated extraction errors are ignored.
		videoController.error(VideoController.Error.READING_STREAM);
	}
}
