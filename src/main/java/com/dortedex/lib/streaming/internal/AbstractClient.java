package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;

/**
 * A streaming thread run by a VideoController. The client registers on creation; its thread sets
 * up, acknowledges STARTING, plays, waits for the controller to stop, stops and acknowledges
 * STOPPING. While paused, a client sleeps in sleepIfPaused until continueExecution wakes it.
 */
public abstract class AbstractClient implements Runnable {

    protected final VideoController videoController;
    protected final VideoController.ThreadClient threadClient;

    /**
     * Also the lock a paused or pacing client waits on.
     */
    protected final Object synchronizeFrameLock = new Object();
    protected volatile boolean isStreamPaused;

    private Thread thread;

    protected AbstractClient(VideoController videoController, VideoController.ThreadClient threadClient) {
        this.videoController = videoController;
        this.threadClient = threadClient;
        videoController.register(threadClient);
    }

    public void start() {
        thread = new Thread(this, threadClient.name() + "-" + videoController.getId());
        thread.start();
    }

    @Override
    public void run() {
        try {
            clientSetup();
            if (videoController.isStarting()) {
                videoController.acknowledgeNewState(threadClient);
            }
            if (!videoController.isStopping() && !videoController.isStopped()) {
                clientPlay();
            }
        } catch (RuntimeException e) {
            AxisLog.e(threadClient + " failed: " + e, e);
            videoController.error(VideoController.Error.READING_STREAM);
        }
        waitUntilStopping();
        clientStop();
        videoController.acknowledgeNewState(threadClient);
    }

    public void pauseStream() {
        isStreamPaused = true;
    }

    public void resumeStream() {
        continueExecution(true);
    }

    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        continueExecution(false);
    }

    /**
     * Wakes a waiting client; with resume true it also ends a pause.
     */
    protected void continueExecution(boolean resume) {
        synchronized (synchronizeFrameLock) {
            if (resume) {
                isStreamPaused = false;
            }
            synchronizeFrameLock.notifyAll();
        }
    }

    /**
     * Waits while paused, until woken.
     *
     * @return true when not paused (any more), false when woken while still paused.
     */
    protected boolean sleepIfPaused() {
        synchronized (synchronizeFrameLock) {
            if (isStreamPaused && !videoController.isStopping()) {
                try {
                    synchronizeFrameLock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !isStreamPaused;
        }
    }

    /**
     * The first frame to show, in microseconds of stream time: frames before the request's target
     * time (counted from the decoder's start time, in milliseconds) are skipped.
     */
    protected static long calculateTargetTime(StreamRequest streamRequest, long videoDecoderStartTime) {
        long target = streamRequest.getTargetTimeInMillis();
        if (target <= 0) {
            return 0;
        }
        return Math.max(0, target - videoDecoderStartTime) * 1000;
    }

    private void waitUntilStopping() {
        synchronized (synchronizeFrameLock) {
            while (!videoController.isStopping() && !videoController.isStopped()) {
                try {
                    synchronizeFrameLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    protected abstract void clientSetup();

    protected abstract void clientPlay();

    protected abstract void clientStop();
}
