/*
 * Serves one local socket connection to a remote device. run parses the client's HTTP header,
 * taking the device serial number, proxy request id and secret from header fields or query
 * parameters, and rejects the request unless the secret equals a salted hash of the serial. It
 * then registers for cancellation with LocalProxy and asks RemoteAccessClient to open a data
 * channel. When onDataChannelConnected delivers the channel, setupForwarding starts threads
 * copying bytes both ways. ForwardFromAcapThread calls close when it stops, which notifies
 * LocalProxy listeners, closes the socket and releases the channel with a status.
 */
package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.RemoteAccessClient;
import com.dortedex.lib.security.crypto.CryptoHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * ClientThread will handle the client communication between a local app requesting and an Acap RemoteAccess server running on a device
 */
class ClientThread extends Thread implements TaskCancellation.OnCancelListener, IceConnectionListener {
    private static final String PARAM_ACCEPT_KEY = "Accept";

    private final Socket clientSocket;
    private BufferedOutputStream clientOut;
    private InputStream clientIn;
    private RemoteAccessClient remoteAccessClient;
    private String serialNumber = "";
    private DataChannel dataChannel;
    /**
     * Passed to RemoteAccessClient; cancelled from onCancel or when run fails.
     */
    private final TaskCancellation iceCancellation = new TaskCancellation();
    private long requestId;
    private Uri uri;
    /**
     * False only for a POST whose Accept value is present and is not the RTSP tunnel type; then no
     * thread copies device responses back to the client.
     */
    private boolean shouldReadFromAcap = true;

    public ClientThread(Socket socket) {
        clientSocket = socket;
    }

    @Override
    public void onCancel() {
        // Runs on a separate thread because TaskCancellation calls this listener while holding its
        // lock, so the caller does not wait on the ICE cancellation or the socket close.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AxisLog.v("Starting ice cancellation.");
                iceCancellation.cancel();

                AxisLog.v("Cancelled - Closing client socket");
                closeClientSocket();
            }
        }).start();
    }

    @Override
    public void run() {
        try {
            setName("ClientThread-" + this.getId());

            clientSocket.setKeepAlive(true);
            // Must run first: it fills uri, serialNumber, requestId and shouldReadFromAcap. The
            // returned stream replays the header bytes it consumed, so they are still forwarded to
            // the device.
            clientIn = validateHeaderInformation(new BufferedInputStream(clientSocket.getInputStream()));
            clientOut = new BufferedOutputStream(clientSocket.getOutputStream());

            // Looked up by the request id parsed from the header. If that request is already
            // cancelled, addListener calls onCancel at once, and the isCancelled check stops the
            // connection from being started.
            TaskCancellation clientCancellation = LocalProxy.getCancellation(requestId);
            if (clientCancellation != null) {
                clientCancellation.addListener(this);
                if (clientCancellation.isCancelled()) {
                    return;
                }
            } else {
                AxisLog.e("clientCancellation is null.");
            }

            remoteAccessClient = new RemoteAccessClient(iceCancellation);
            // The outcome arrives through this object's IceConnectionListener callbacks,
            // onDataChannelConnected or onError.
            remoteAccessClient.connectToAsync(serialNumber, this);

        } catch (Exception e) {
            AxisLog.exceptionWithStackTrace(e);
            closeClientSocket();
            if (!iceCancellation.isCancelled()) {
                iceCancellation.cancel();
            }
        }
    }

    private void notifyDataChannelConnected(DataChannel dataChannel) {
        for (LocalProxy.DataChannelListener listener : LocalProxy.getDataChannelListeners()) {
            listener.onDataChannelConnected(dataChannel.getConnectionType(), uri);
            AxisLog.v("Data channel connected. Type: " + dataChannel.getConnectionType());
        }
    }

    private void notifyDataChannelDisconnected() {
        for (LocalProxy.DataChannelListener listener : LocalProxy.getDataChannelListeners()) {
            listener.onDataChannelDisconnected(uri);
            AxisLog.v("Data channel disconnected. Type: " + dataChannel.getConnectionType());
        }
    }

    private void closeClientSocket() {
        AxisLog.v("Closing clientSocket");
        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException e) {
            AxisLog.exception(e);
        }
    }

    @Override
    public void onDataChannelConnected(DataChannel dataChannel) {
        // A channel delivered after cancellation is ignored; the cancel path has already closed
        // the socket.
        if (iceCancellation.isCancelled()) {
            return;
        }

        if (dataChannel != null) {
            this.dataChannel = dataChannel;

            notifyDataChannelConnected(dataChannel);

            BufferedInputStream forwardFrom = new BufferedInputStream(dataChannel.getDataInputStream());
            BufferedOutputStream forwardTo = new BufferedOutputStream(dataChannel.getDataOutputStream());

            setupForwarding(clientIn, clientOut, forwardFrom, forwardTo);
        } else {
            AxisLog.d("Connection to acap failed for some reason. Close the client socket.");
            closeClientSocket();
        }
    }

    @Override
    public void onError() {
        closeClientSocket();
    }

    /**
     * Make sure that both threads, forwarding towards axis device and forwarding towards connecting client is terminated, added synchronized to avoid duplication close.
     *
     * @param thread       that is going to be closed
     * @param markAsDirty  if the data channel should be closed as dirty
     * @param forceClosing if the data channel should be closed as broken
     */
    public synchronized void close(ForwardingThread thread, boolean markAsDirty, boolean forceClosing) {
        // dataChannel is non-null here because forwarding threads are only created from
        // onDataChannelConnected after it is set.
        AxisLog.v("Close from: " + thread.getName() + ", dirty: " + markAsDirty + ", force:" + forceClosing + dataChannel.getFormattedId());
        DataChannel.Status status;
        if (markAsDirty) {
            status = DataChannel.Status.DIRTY;
        } else {
            status = DataChannel.Status.OK;
        }
        // BROKEN overrides DIRTY; ForwardFromAcapThread forces closing only for an unknown
        // operation code, and it marks the channel dirty in that case as well.
        if (forceClosing) {
            status = DataChannel.Status.BROKEN;
            AxisLog.d("Closing client socket since close was forced from ForwardFromAcapThread (bad header read)");
        }

        notifyDataChannelDisconnected();

        AxisLog.v("Closing remoteAccessClient");
        // Closing the socket makes ForwardToAcapThread's pending read of clientIn fail, which ends
        // that thread.
        closeClientSocket();
        remoteAccessClient.close(status);
    }


    /**
     * Reads and verifies the HTTP header from the client, returns a stream replaying the header followed by the rest of the request.
     */
    protected InputStream validateHeaderInformation(InputStream in) throws Exception {

        StringBuilder postString = new StringBuilder();
        String httpEndOfLine = "\r\n";
        String httpEndOfHeader = httpEndOfLine + httpEndOfLine;
        int c;
        // Reads one byte at a time and checks for CRLF CRLF before each read, so no body bytes are
        // consumed past the header. Each byte is cast straight to a char, which the ISO-8859-1
        // encoding below reverses.
        for (; ; ) {
            if (postString.indexOf(httpEndOfHeader) != -1) {
                break;
            }
            c = in.read();
            if (c > -1) {
                postString.append((char) c);
            } else {
                break;
            }
        }

        String header = postString.toString();

        Scanner s = new Scanner(header).useDelimiter("\\n");

        // If the stream ended before any byte, the header is empty and next throws, which run
        // handles as a failure.
        String firstHttpLine = s.next();
        HashMap<String, String> headerFields = parseHeaderFields(s);

        // Index 1 of the request line is the target, e.g. "GET /a?x=1 HTTP/1.1" gives "/a?x=1"; a
        // line without a space throws here.
        uri = Uri.parse(firstHttpLine.split(" ")[1]);
        serialNumber = getSerialNumber(uri, headerFields);
        requestId = getRequestId(uri, headerFields);
        verifySecret(uri, headerFields, serialNumber);

        if (header.startsWith("POST")) {
            shouldReadFromAcap = isRtspRequest(uri, headerFields);
        } else {
            shouldReadFromAcap = true;
        }

        AxisLog.d("Serial number: " + serialNumber + " is using ICE.");

        // ISO-8859-1 maps each char back to the byte it was read from, so the replayed header is
        // byte-identical to the client's; the remaining unread bytes of in follow it.
        List<InputStream> streams = Arrays.asList(new ByteArrayInputStream(header.getBytes("ISO-8859-1")), in);
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    private String getSerialNumber(Uri uri, HashMap<String, String> headerFields) {
        // The header field takes precedence over the query parameter. Header keys are stored
        // lower-cased by parseHeaderFields, so the lookup key is lower-cased, while the query
        // parameter keeps its original case.
        String serialNumber = headerFields.get("X_AXIS_DEVICE_SERIAL_NUMBER".toLowerCase());
        if (serialNumber == null) {
            serialNumber = uri.getQueryParameter("X_AXIS_DEVICE_SERIAL_NUMBER");
        }
        if (serialNumber == null) {
            throw new IllegalArgumentException("No serial number provided with request.");
        }
        return serialNumber;
    }

    private long getRequestId(Uri uri, HashMap<String, String> headerFields) {
        String id = headerFields.get("X_AXIS_PROXY_REQUEST_ID".toLowerCase());
        if (id == null) {
            id = uri.getQueryParameter("X_AXIS_PROXY_REQUEST_ID");
        }
        if (id == null) {
            throw new IllegalArgumentException("No request id provided with request");
        }

        return Long.parseLong(id);
    }

    private boolean isRtspRequest(Uri uri, HashMap<String, String> headerFields) {
        String acceptValue = headerFields.get(PARAM_ACCEPT_KEY.toLowerCase());
        if (acceptValue == null) {
            acceptValue = uri.getQueryParameter(PARAM_ACCEPT_KEY);
        }
        if (acceptValue == null) {
            // A missing Accept value counts as RTSP, which keeps the response path open.
            return true;
        }
        return acceptValue.equals("application/x-rtsp-tunnelled");
    }

    private void verifySecret(Uri uri, Map<String, String> headerFields, String serialNumber) throws Exception {
        String header = headerFields.get("X_AXIS_DEVICE_SECRET".toLowerCase());
        String secret = header != null ? header : uri.getQueryParameter("X_AXIS_DEVICE_SECRET");

        byte[] salt = LocalProxy.salt;
        // The expected secret is derived from the serial number and LocalProxy.salt. A missing
        // secret is null, fails the equals check and aborts the request.
        String generatedSecretValueToCompare = CryptoHelper.hash(serialNumber, salt);
        if (!generatedSecretValueToCompare.equals(secret)) {
            throw new Exception("Abort, secret param value is not correct.");
        }
    }

    private HashMap<String, String> parseHeaderFields(Scanner s) {
        HashMap<String, String> headerFields = new HashMap<String, String>();
        while (s.hasNext()) {
            String line = s.next().trim();
            if (line.isEmpty()) {
                break;
            }

            // A line without a colon has no element 1 and throws, aborting the request; a repeated
            // key keeps the last value.
            String[] parameter = line.split(":", -1);
            headerFields.put(parameter[0].toLowerCase().trim(), parameter[1].trim());
        }

        return headerFields;
    }

    /**
     * Starts the forwarding threads between the client and the data channel.
     */
    private void setupForwarding(InputStream clientIn, OutputStream clientOut, InputStream fromIn, OutputStream toOut) {

        ForwardToAcapThread forwardToAcapThread = new ForwardToAcapThread(this, clientIn, toOut, dataChannel);
        String name = "FORWARD TO ACAP THREAD NOT USED";
        // The to-device thread always runs, but the from-device thread exists only when
        // shouldReadFromAcap; otherwise name keeps its placeholder.
        if (shouldReadFromAcap) {
            ForwardFromAcapThread forwardFromAcapThread = new ForwardFromAcapThread(this, fromIn, clientOut, dataChannel);
            name = forwardFromAcapThread.getName();
            forwardFromAcapThread.start();
        }

        forwardToAcapThread.start();
        try {
            // Logging only; a null address from an unconnected socket is caught so it cannot stop
            // forwarding.
            AxisLog.v("TCP Forwarding " + clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort() + "<--> ...( " + forwardToAcapThread.getName() + "<--->" + name + ")");
        } catch (NullPointerException npe) {
            AxisLog.e("Got nullpointer when logging.");
        }
    }
}
