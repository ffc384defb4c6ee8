/*
 * Copies device responses from the data channel to the local client. It repeatedly reads a
 * four-byte ACAP header, reads exactly the announced number of payload bytes for a web-data frame
 * into acapCache, and then writes and flushes them to the client. A zero-length web-data frame
 * ends the response, as does an end-of-transmission frame, except that either one is skipped if it
 * arrives before any data frame. However the loop ends, the finally block calls
 * ClientThread.close. That call is marked dirty for read or write failures, and dirty and broken
 * for an unknown operation.
 */
package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ForwardFromAcapThread extends ForwardingThread {
    private static final int BUFFER_SIZE = 8192;

    private final InputStream inputFromAcapStream;
    private final OutputStream outputToAppStream;
    private final byte[] acapHeader = new byte[AcapHelper.ACAP_HEADER_LENGTH];
    /**
     * Holds the current frame's payload chunks between readMessageFromAcap and writeResponseToApp,
     * which clears it after writing.
     */
    private final List<byte[]> acapCache = new ArrayList<>();
    /**
     * Set only for an unknown operation code and passed to close as the forced flag.
     */
    private boolean forceClose;

    ForwardFromAcapThread(ClientThread parent, InputStream acapStream, OutputStream appStream, DataChannel dataChannel) {
        super(parent);
        inputFromAcapStream = acapStream;
        outputToAppStream = appStream;
        setName("ForwardFromAcapThread (" + getThreadId() + ")" + dataChannel.getFormattedId());
    }

    @Override
    public void run() {
        boolean markAsDirty = false;
        try {
            // Counts headers since the start or since the last skipped leading end marker; 1 means
            // no data frame has been forwarded yet.
            int readingHeaderNumber = 0;
            while (true) {
                readingHeaderNumber++;
                try {
                    readHeaderFromAcap();
                    AxisLog.v("Header bytes read:" + AcapHelper.headerToString(acapHeader));
                    switch (AcapHelper.getOperation(acapHeader)) {
                        case AcapHelper.OPERATION_WEB_DATA: {
                            // A header of 0 1 0 0 decodes to operation 1 with length 0, the
                            // end-of-request marker.
                            if (AcapHelper.getLength(acapHeader) == 0) {
                                if (readingHeaderNumber == 1) {
                                    AxisLog.e("Ignore end of request as first headers.");
                                    // the next header counts as the first one again
                                    readingHeaderNumber = 0;
                                    continue;
                                }
                                AxisLog.v("End of request received from ACAP.");
                                return;
                            }
                            // The whole payload is buffered before any of it is written, so each
                            // flush to the client carries one complete frame.
                            readMessageFromAcap();
                            writeResponseToApp();
                        }
                        break;
                        case AcapHelper.OPERATION_END_OF_TRANSMISSION: {
                            if (readingHeaderNumber == 1) {
                                AxisLog.v("Ignore end of transmission as first headers.");
                                // the next header counts as the first one again
                                readingHeaderNumber = 0;
                                continue;
                            }
                            AxisLog.e("End of transmission. Streaming have been interrupted by end of request.");
                            return;
                        }
                        default: {
                            // An unknown operation stops forwarding and asks close to treat the
                            // channel as dirty and broken.
                            AxisLog.e("Don't understand ACAP operation: " + AcapHelper.getOperation(acapHeader));
                            forceClose = true;
                            markAsDirty = true;
                            return;
                        }
                    }
                } catch (ForwardException forwardException) {
                    // Reached for device read errors, device end of stream and client write errors
                    // alike, and each of them closes the channel as dirty.
                    markAsDirty = true;
                    AxisLog.d("Could not write to app: " + forwardException.toString());
                    return;
                }
            }
        } finally {
            // Runs on every exit, including a normal end of response, so each run of this thread
            // ends in one close call.
            getParent().close(this, markAsDirty, forceClose);
        }
    }

    private void readHeaderFromAcap() throws ForwardException {
        // A read may return fewer bytes than asked, so the loop requests only the remaining count,
        // e.g. reads of 1 then 3 bytes fill positions 0 and 1-3. acapHeader is overwritten only
        // after all four bytes have arrived.
        byte[] header = new byte[AcapHelper.ACAP_HEADER_LENGTH];
        int bytesRead;
        int lengthLeftOfHeader = AcapHelper.ACAP_HEADER_LENGTH;
        byte[] readBuffer;
        int currentPos = 0;
        while (lengthLeftOfHeader > 0) {
            readBuffer = new byte[lengthLeftOfHeader];
            try {
                bytesRead = inputFromAcapStream.read(readBuffer);
                AxisLog.v("ACAP header bytes read: " + bytesRead);
            } catch (IOException e) {
                AxisLog.exception(e);
                AxisLog.e("Read header failed.");
                throw new ForwardException("Error while reading header.");
            }
            if (bytesRead == AcapHelper.END_OF_STREAM) {
                throw new ForwardException("End of stream when trying to read ACAP header.");
            }
            lengthLeftOfHeader -= bytesRead;
            AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);
            System.arraycopy(readBuffer, 0, header, currentPos, bytesRead);
            currentPos += bytesRead;
        }

        System.arraycopy(header, 0, acapHeader, 0, AcapHelper.ACAP_HEADER_LENGTH);
    }

    private void readMessageFromAcap() throws ForwardException {
        // Reads until the frame length is consumed; e.g. length 10000 gives one full 8192-byte
        // chunk and then a 1808-byte chunk.
        int bytesRead = 0;
        int lengthLeftOfMessage = AcapHelper.getLength(acapHeader);
        byte[] readBuffer;
        while (lengthLeftOfMessage > 0) {
            readBuffer = new byte[BUFFER_SIZE];
            try {
                // never read past the end of this message into the next header
                bytesRead = inputFromAcapStream.read(readBuffer, 0, Math.min(lengthLeftOfMessage, BUFFER_SIZE));
                AxisLog.v("ACAP message bytes read: " + bytesRead);
            } catch (IOException e) {
                AxisLog.exception(e);
                throw new ForwardException("ACAP message read failed.");
            }
            if (bytesRead == AcapHelper.END_OF_STREAM) {
                throw new ForwardException("End of stream when trying to reading ACAP message.");
            }
            lengthLeftOfMessage -= bytesRead;
            AxisLog.v("lengthLeftOfMessage=" + lengthLeftOfMessage);
            AxisLog.v("Adding message part to ACAP cache");
            // A full buffer with more bytes still to come is stored as is. Any other chunk is
            // copied to its exact size, so only bytes actually read are later written.
            if (lengthLeftOfMessage > 0 && bytesRead == BUFFER_SIZE) {
                acapCache.add(readBuffer);
            } else {
                acapCache.add(Arrays.copyOfRange(readBuffer, 0, bytesRead));
            }
        }
    }

    private void writeResponseToApp() throws ForwardException {
        try {
            for (byte[] bytes : acapCache) {
                outputToAppStream.write(bytes);
                AxisLog.v("Writing message part from ACAP cache.");
            }
            acapCache.clear();
            AxisLog.v("Writing message is done.");
            // Flushed once per frame so the client gets each response frame without waiting for
            // the next one.
            outputToAppStream.flush();
            AxisLog.v("Output stream have been flushed.");
        } catch (IOException e) {
            AxisLog.w(e.toString());
            throw new ForwardException("Error writing to APP.");
        }
    }
}
