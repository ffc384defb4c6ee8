/*
 * Wraps one TCP connection to a server at a given address and port, with buffered data streams
 * used for TURN and ACAP request/response exchanges. Either connect() or setSocket() must run
 * before the send methods or stream getters, because both streams stay null until setupStreams()
 * has run on a socket. Each send writes a message and then blocks reading its reply over the same
 * pair of streams. Every instance takes its id from a static counter shared by all Channel objects
 * and their subclasses, so the first one created gets id 1.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.ice4j.StunException;
import org.ice4j.message.Response;

public class Channel {

    private int id;
    protected static int counter = 0;
    protected String serverAddress;
    protected int serverPort;
    protected Socket socket;
    protected DataOutputStream dataOStream;
    protected DataInputStream dataIStream;
    /**
     * Used only as the connect timeout in connect(); reads and writes on the socket have no
     * timeout set here.
     */
    protected static final int STANDARD_TIMEOUT_MILLIS = 5000;

    public Channel(String serverAddressIn, int serverPortIn) {
        serverAddress = serverAddressIn;
        serverPort = serverPortIn;
        // Pre-increment, so ids start at 1 and rise by one per constructed Channel.
        id = ++counter;
    }

    public void connect() throws StunException {
        connect(false);
    }

    public void connect(final boolean reuseAddress) throws StunException {
        try {
            // A Channel connects at most once; calling again after a successful connect or a
            // setSocket() fails instead of replacing the socket.
            if (socket != null) {
                throw new StunException("Socket has already been created!");
            }
            socket = new Socket();
            socket.setReuseAddress(reuseAddress);
            socket.connect(new InetSocketAddress(serverAddress, serverPort), STANDARD_TIMEOUT_MILLIS);

            setupStreams();

        } catch (Exception e) {
            // The catch covers every failure, including the "already created" StunException above,
            // so callers always get a new StunException that carries only the original message.
            AxisLog.exceptionWithStackTrace(e);
            throw new StunException(e.getMessage());
        }
    }

    /**
     * Synchronized so that two callers cannot interleave their writes, and one caller cannot read
     * the reply meant for another.
     */
    public synchronized Response sendTurnMessage(byte[] turnPDU) throws StunException {
        try {
            // sending question to server
            TurnStreamHelper.sendMessageToServer(dataOStream, turnPDU);

            // read response
            return TurnStreamHelper.getTurnResponseFromServer(dataIStream);
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    /**
     * Same write-then-read exchange as sendTurnMessage, but the reply is returned as raw bytes
     * instead of being parsed into a Response.
     */
    public synchronized byte[] sendAcapMessage(byte[] dataPDU) throws StunException {
        try {
            // sending question to server
            TurnStreamHelper.sendMessageToServer(dataOStream, dataPDU);

            // read response
            return TurnStreamHelper.getAcapResponseFromServer(dataIStream);
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    public InputStream getDataInputStream() {
        return dataIStream;
    }

    public OutputStream getDataOutputStream() {
        return dataOStream;
    }


    public void setupStreams() throws IOException {
        dataOStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        dataIStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    }


    public void close() {
        // Each resource is closed in its own try block, so a failure closing one still lets the
        // rest close; null checks let close() run before connect().
        try {
            if (dataIStream != null)
                dataIStream.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }
        try {
            if (dataOStream != null)
                dataOStream.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }
    }

    /**
     * Adopts a socket that is already connected instead of opening one; unlike connect() it does
     * not check whether a socket was already set.
     */
    public void setSocket(Socket socketIn) throws StunException {
        socket = socketIn;
        try {
            setupStreams();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    public int getId() {
        return id;
    }
}
