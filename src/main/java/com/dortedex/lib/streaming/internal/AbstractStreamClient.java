package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;

/**
 * A client that reads a stream: a decoding timeout reports OPENING_STREAM_TIMEOUT when no frame
 * arrives within the request's render timeout.
 */
public abstract class AbstractStreamClient extends AbstractClient {

    protected final StreamRequest request;
    protected TimeoutTask decodingTimeoutTask;

    protected AbstractStreamClient(VideoController videoController, StreamRequest request,
                                   VideoController.ThreadClient threadClient) {
        super(videoController, threadClient);
        this.request = request;
    }

    protected synchronized void startDecodingTimeoutTask() {
        stopDecodingTimeoutTask();
        decodingTimeoutTask = new TimeoutTask("DecodingTimeoutTask - " + threadClient, new Runnable() {
            @Override
            public void run() {
                AxisLog.e("No frames read from the stream in time.");
                videoController.error(VideoController.Error.OPENING_STREAM_TIMEOUT);
            }
        }, request.getRenderTimeoutInMillis());
        decodingTimeoutTask.start();
    }

    protected synchronized void stopDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.stop();
        }
    }

    protected synchronized void resetDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.reset();
        }
    }
}
