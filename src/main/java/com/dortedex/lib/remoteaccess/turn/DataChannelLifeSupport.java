package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.proxy.ForwardException;
import com.dortedex.lib.util.TimeoutTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class to handle alive welfare operations on a DataChannel.
 */
class DataChannelLifeSupport {

    /**
     * Timeout for when checking channel if it's busy or not.
     */
    private static final int HEARTBEAT_TIMEOUT_MILLIS = 10000;

    /*
     * Timeout for when doing the clean up. If checking input stream takes too long, it's assumed
     * that it's broken for some reason.
     */
    private static final int DEFAULT_ACAP_CLEAN_TIMEOUT_MILLIS = 20000;

    /*
     * A fixed set of field to avoid creating a new object every time at runtime.
     * The ACAP message header is 4 bytes long.
     */
    private final byte[] acapHeader = new byte[AcapHelper.ACAP_HEADER_LENGTH];

    /**
     * Checks a DataChannel if it's broken, dirty or OK.
     *
     * @param dataChannel The channel to check.
     * @param client The client to close with the resulting status, or null when not cleaning.
     *
     * @return True if the end of transmission was never received and the channel is
     *     probably dead.
     */
    boolean checkDataChannel(final DataChannel dataChannel, RemoteAccessClient client) {
        boolean isBroken = false;
        boolean isCleaning = (client != null);
        boolean isEndOfTransmission = false;

        byte[] endOfRequest = new byte[AcapHelper.ACAP_HEADER_LENGTH];
        // When it fires, the task closes the channel: after 20 s when cleaning, 10 s for a
        // heartbeat. The blocked read then throws, and the channel is reported as broken.
        TimeoutTask cleaningTimeoutTask = createTimeoutTasks(dataChannel, isCleaning);

        try {
            if (cleaningTimeoutTask != null) {
                cleaningTimeoutTask.start();
            }

            boolean stalling = true;
            AxisLog.d("Flush message from ACAP. Heartbeat");

            // Sending end of request
            AcapHelper.setHeaderEndOfRequest(endOfRequest);

            AxisLog.d("Sending end of request. " + dataChannel.getFormattedId() + " for cleaning: " + isCleaning);
            // The end-of-request header makes the device finish what it is sending. The loop below
            // drains until an end-of-response header arrives.
            dataChannel.dataOStream.write(endOfRequest);
            dataChannel.dataOStream.flush();

            while (stalling) {
                // acapHeader is shared instance state, so one instance must not check two channels
                // at the same time.
                readHeaderFromAcap(dataChannel.dataIStream);

                int operation = AcapHelper.getOperation(acapHeader);

                // For operations other than 1 and 3, only the header is read and the loop
                // continues.
                switch (operation) {
                    case AcapHelper.OPERATION_WEB_DATA: // data message
                        // A zero-length data message is logged; the flush below then reads
                        // nothing.
                        if (AcapHelper.getLength(acapHeader) == 0) {
                            AxisLog.v("End of request received when checking data channel: " + dataChannel.getFormattedId() + " for cleaning: " + isCleaning);
                        }
                        flushMessageFromAcap(dataChannel.dataIStream);
                        break;
                    case AcapHelper.OPERATION_END_OF_TRANSMISSION: // end of response
                        stalling = false;
                        isEndOfTransmission = true;
                        AxisLog.d("End of transmission found, channels is still alive: " + dataChannel.getFormattedId() + " for cleaning: " + isCleaning);
                        break;
                }
            }
        } catch (Exception e) {
            AxisLog.w("Exception was caught, end of transmission was never received, channel is probably dead" + dataChannel.getFormattedId());
            AxisLog.d(e.toString());
            isBroken = true;
            if (isCleaning) {
                client.close(DataChannel.Status.BROKEN);
            }
        } finally {
            if (cleaningTimeoutTask != null) {
                cleaningTimeoutTask.stop();
            }

            if (isCleaning && !isBroken) {
                if (isEndOfTransmission) {
                    // End of transmission alone is not enough: the socket must also still be
                    // connected to report OK.
                    if (dataChannel.getSocket().isConnected()) {
                        client.close(DataChannel.Status.OK);
                    } else {
                        AxisLog.v("Socket is disconnected, dispose data channel " + dataChannel.getFormattedId());
                        client.close(DataChannel.Status.BROKEN);
                    }
                } else {
                    AxisLog.v("End of transmission was not received, dispose data channel " + dataChannel.getFormattedId());
                    client.close(DataChannel.Status.BROKEN);
                }
            }
        }

        // True only when an exception was caught. A timeout closing the channel also surfaces here
        // as an exception.
        return isBroken;
    }

    /**
     * Read ACAP header from the device.
     *
     * @param dataIStream The stream where data will be read from.
     * @throws ForwardException
     */
    private void readHeaderFromAcap(InputStream dataIStream) throws ForwardException {
        int lengthLeftOfHeader = AcapHelper.ACAP_HEADER_LENGTH;
        int alreadyReadBytes = 0;
        int currentlyReadBytes;
        byte[] buffer;

        while (lengthLeftOfHeader > 0) {
            // Sized to the bytes still missing so that a read never consumes past the 4-byte
            // header. A short read loops, e.g. 3 bytes read, then a 1-byte buffer.
            buffer = new byte[lengthLeftOfHeader];

            try {
                currentlyReadBytes = dataIStream.read(buffer);
            } catch (IOException e) {
                AxisLog.exception(e);
                AxisLog.e("Read header failed.");

                throw new ForwardException("Error while reading header.");
            }

            if (currentlyReadBytes == -1) {
                // End of stream is reported as ForwardException, which the caller treats as a
                // broken channel.
                throw new ForwardException("End of stream when trying to read ACAP header.");
            }

            lengthLeftOfHeader = lengthLeftOfHeader - currentlyReadBytes;
            AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);
            System.arraycopy(buffer, 0, acapHeader, alreadyReadBytes, currentlyReadBytes);
            alreadyReadBytes += currentlyReadBytes;
        }
    }

    /**
     * Flush the unnecessary message from the stream.
     *
     * @param dataIStream The stream where data will be read from.
     * @throws ForwardException
     */
    private void flushMessageFromAcap(InputStream dataIStream) throws ForwardException {
        int lengthLeftOfMessage = AcapHelper.getLength(acapHeader);
        // Reads in chunks of up to 8192 bytes until the length from the header has been consumed.
        // For a zero length nothing is read.
        byte[] buffer = new byte[8192];

        int currentlyReadBytes;
        while (lengthLeftOfMessage > 0) {
            try {
                currentlyReadBytes = dataIStream.read(buffer, 0, Math.min(buffer.length, lengthLeftOfMessage));

                AxisLog.v("ACAP message bytes read: " + currentlyReadBytes);
            } catch (IOException e) {
                AxisLog.exception(e);

                throw new ForwardException("ACAP message read failed.");
            }

            if (currentlyReadBytes == -1) {
                throw new ForwardException("End of stream when trying to reading ACAP message.");
            }

            lengthLeftOfMessage -= currentlyReadBytes;

            AxisLog.v("lengthLeftOfMessage=" + lengthLeftOfMessage);
        }
    }

    /**
     * Create timeout task to guarantee the clean up process end at some time. This can be used
     * for heartbeat or cleaning.
     *
     * @param dataChannel The data channel to apply the timeout task to.
     * @return The timeout task.
     */
    private TimeoutTask createTimeoutTasks(final DataChannel dataChannel, final boolean forCleaning) {
        // Always created. Only the delay depends on the mode, and the task name is the same for
        // both.
        return new TimeoutTask(
                "CleanTimeoutTask", new Runnable() {
            @Override
            public void run() {
                dataChannel.close();
                AxisLog.d("Closing data channel, took too long. " + dataChannel.getFormattedId());
            }
        }, forCleaning ? DEFAULT_ACAP_CLEAN_TIMEOUT_MILLIS : HEARTBEAT_TIMEOUT_MILLIS);
    }
}
