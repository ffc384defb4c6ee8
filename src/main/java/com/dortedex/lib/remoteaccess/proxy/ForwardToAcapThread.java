/*
 * Copies the local client's request bytes to the device. Each client read of up to 8192 bytes is
 * sent as one web-data frame: a four-byte header carrying the read length, followed by those
 * bytes. When the client stream ends or fails, or a write to the device fails, the finally block
 * sends END_OF_REQUEST, a zero-length web-data header, marking the request as complete.
 */
package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ForwardToAcapThread extends ForwardingThread {
    /**
     * 8192 is below 65535, the largest 16-bit frame length, so setHeaderWebData never drops bits
     * of the length.
     */
    private static final int BUFFER_SIZE = 8192;

    private final byte[] acapHeader = new byte[AcapHelper.ACAP_HEADER_LENGTH];
    private final InputStream inputFromAppStream;
    private final OutputStream outputToAcapStream;
    /**
     * Shared by readingRequestFromApp and writeMessageToAcap; each frame is written before the
     * next read overwrites it.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];

    public ForwardToAcapThread(ClientThread parent, InputStream appStream, OutputStream acapStream, DataChannel dataChannel) {
        super(parent);
        inputFromAppStream = appStream;
        outputToAcapStream = acapStream;
        setName("ForwardToAcapThread (" + getThreadId() + ")" + dataChannel.getFormattedId());
    }

    @Override
    public void run() {
        try {
            while (true) {
                int byteLenght;
                try {
                    byteLenght = readingRequestFromApp();
                } catch (ForwardException e) {
                    // End of stream or a read error from the client is the normal way out of the
                    // loop.
                    break;
                }

                try {
                    // Header first, then payload, using the exact count just read; e.g. 300 bytes
                    // give header 0 1 1 44, since 1*256+44 = 300.
                    writeHeaderToAcap(byteLenght);
                    writeMessageToAcap(byteLenght);
                } catch (ForwardException e) {
                    AxisLog.exception(e);
                    break;
                }
            }
        } finally {
            AxisLog.v("ACAP: Request is done");
            try {
                AxisLog.v("Sending END_OF_REQUEST to acap and flushing");
                // Also sent after a write failure; if this write fails too, it is only logged.
                outputToAcapStream.write(AcapHelper.END_OF_REQUEST);
                outputToAcapStream.flush();
            } catch (IOException e) {
                AxisLog.w("Could not send END_OF_REQUEST to acap, " + e.toString());
                AxisLog.exception(e);
            }
        }
    }

    private void writeMessageToAcap(int byteLenght) throws ForwardException {
        try {
            outputToAcapStream.write(buffer, 0, byteLenght);
            outputToAcapStream.flush();
        } catch (IOException e) {
            throw new ForwardException("Error writing message to ACAP.");
        }
    }

    private void writeHeaderToAcap(int byteLenght) throws ForwardException {
        try {
            AcapHelper.setHeaderWebData(acapHeader, byteLenght);
            AxisLog.v("To ACAP header=" + AcapHelper.headerToString(acapHeader));
            outputToAcapStream.write(acapHeader);
        } catch (IOException e) {
            throw new ForwardException("Error writing header to ACAP.");
        }
    }

    private int readingRequestFromApp() throws ForwardException {
        int bytesRead;
        try {
            // With a non-empty buffer, read returns at least one byte or -1, so this never
            // produces a zero-length frame, which would mean end of request.
            bytesRead = inputFromAppStream.read(buffer);
        } catch (IOException e) {
            AxisLog.v("Could not read from app");
            throw new ForwardException("Reading from APP failed.");
        }
        if (bytesRead == -1) {
            AxisLog.v("No bytes read and no exception thrown");
            throw new ForwardException("End of stream when trying to read from APP message.");
        }
        return bytesRead;
    }
}
