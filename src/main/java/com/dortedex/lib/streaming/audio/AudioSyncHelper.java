/*
 * Keeps audio and video start state in static fields shared by every caller in the process.
 * Callers report the first audio and video timestamps through the listener from
 * getFirstFrameListener. Once both are known, every report compares them and notifies the
 * registered AudioSyncListener if audio starts too far after video. Separate flags record whether
 * a stream has audio and whether playback waits for it, and a timed task clears the waiting flag.
 * resetFrameInfo must run between streams, or the old timestamps join the next comparison.
 */
package com.dortedex.lib.streaming.audio;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.internal.TimeoutTask;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioSyncHelper {
    public interface FirstFrameListener {
        void onGotFirstAudioFrame(long timestamp);
        void onGotFirstVideoFrame(long timestamp);
    }

    public interface AudioSyncListener { void onAudioIsOutOfSync(); }

    private static final int BUFFERING_TIMEOUT_MILLIS = 5 * 1000; //5 seconds
    /**
     * Threshold for firstAudioFrame minus firstVideoFrame. Only a difference strictly greater than
     * this counts as out of sync.
     */
    private static final long AUDIO_OUT_OF_SYNC_TS = 250000000000L;

    private static boolean isWaitingForAudio;
    private static boolean hasAudioStream;
    private static final AtomicInteger bufferingTimeoutGeneration = new AtomicInteger();

    private static AudioSyncListener audioSyncListener;

    /**
     * Each callback overwrites its timestamp and sets its flag before checking. A repeated call
     * after both frames are known therefore re-runs the comparison and can notify the listener
     * again.
     */
    private static FirstFrameListener firstFrameListener = new FirstFrameListener() {
        @Override
        public void onGotFirstAudioFrame(long timestamp) {
            firstAudioFrame = timestamp;
            hasFirstAudioFrame = true;
            if (isAudioOutOfSync()){
                if (audioSyncListener != null) {
                    audioSyncListener.onAudioIsOutOfSync();
                } else {
                    AxisLog.d("AudioSyncListener is null. No one will never know that audio is out of sync now...");
                }
            }
        }

        @Override
        public void onGotFirstVideoFrame(long timestamp) {
            firstVideoFrame = timestamp;
            hasFirstVideoFrame = true;
            if (isAudioOutOfSync()) {
                if (audioSyncListener != null) {
                    audioSyncListener.onAudioIsOutOfSync();
                } else {
                    AxisLog.d("AudioSyncListener is null. No one will never know that audio is out of sync now...");
                }
            }
        }
    };

    public static void setAudioSyncListener(AudioSyncListener l) {
        audioSyncListener = l;
    }

    public static boolean isWaitingForAudio() {
        return isWaitingForAudio;
    }

    public static void setWaitForAudio(boolean isWaiting) {
        isWaitingForAudio = isWaiting;
    }

    public static void setHasAudioStream(boolean hasAudio) {
        hasAudioStream = hasAudio;
    }

    public static boolean hasAudioStream() {
        return hasAudioStream;
    }

    /**
     * Hands TimeoutTask the 5000 ms value and a runnable that clears the waiting flag. Each call
     * adds another task, but only the task from the most recent call clears the flag.
     */
    public static void startBufferingTimeout() {
        final int generation = bufferingTimeoutGeneration.incrementAndGet();
        new TimeoutTask("AudioSyncTimeoutTask", new Runnable() {
            @Override public void run() {
                if (generation == bufferingTimeoutGeneration.get()) {
                    setWaitForAudio(false);
                }
            }
        }, BUFFERING_TIMEOUT_MILLIS).start();
    }

    public static FirstFrameListener getFirstFrameListener() {
        return firstFrameListener;
    }

    public static void resetFrameInfo() {
        firstVideoFrame = 0;
        hasFirstVideoFrame = false;
        firstAudioFrame = 0;
        hasFirstAudioFrame = false;
    }

    /**
     * Only checks in one direction: audio that starts before video never counts. For example,
     * video at 1000 and audio at 250000001001 gives a difference of 250000000001, which exceeds
     * the threshold and returns true.
     */
    private static boolean isAudioOutOfSync() {
        if (hasFirstVideoFrame && hasFirstAudioFrame) {
            AxisLog.d("Audio-video diff: " + (firstAudioFrame - firstVideoFrame));
            AxisLog.d("Audio-video video: " + firstVideoFrame);
            AxisLog.d("Audio-video audio: " + firstAudioFrame);
            if(firstAudioFrame - firstVideoFrame > AUDIO_OUT_OF_SYNC_TS) {
                AxisLog.w("Audio is to much out of sync. Do something!!");
                return true;
            }
        }
        return false;
    }

    private static boolean hasFirstVideoFrame;
    private static boolean hasFirstAudioFrame;

    private static long firstVideoFrame;
    private static long firstAudioFrame;

}
