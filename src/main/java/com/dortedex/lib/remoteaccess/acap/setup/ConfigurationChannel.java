/*
 * Opens a TLS socket to a camera's fixed configuration port and runs synchronous request and reply
 * exchanges over it. connect() must run before sendAcapConfigurationMessage, because it sets the
 * TLS socket and calls setupStreams before any message is written or read. With the one-argument
 * constructor, the trust manager records the server certificate's fingerprint during the
 * handshake, and getFingerprint returns it afterwards. With the two-argument constructor the
 * supplied trust manager decides, and this channel stores no fingerprint. close cancels any TLS
 * setup still in progress before the base channel closes.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.SocketTlsEnabler;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.Channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.net.ssl.TrustManager;

import org.ice4j.StunException;

/**
 Channel for acap configuration, which uses the ACAP Configuration port. <br>
 Not suitable for data transmission.
 */
public class ConfigurationChannel extends Channel {

    /**
     * Both constructors pass this port to the base channel, and setupTlsConnection also connects
     * to it directly.
     */
    private static final int ACAP_CONFIGURATION_PORT = 2902;

    /**
     * Reply bodies are padded to a multiple of this many bytes, and readMessage skips the fill
     * after each body.
     */
    public static final int ACAP_PROTOCOL_PADDING = 4;

    private final TrustManager trustManager;

    /**
     * Set from the handshake callback; stays null until a server certificate has been checked, and
     * always with the two-argument constructor.
     */
    private String fingerprint;

    /**
     * A new token is made on each connect attempt, so close can abort a handshake that is still
     * running; it is null before the first attempt.
     */
    private TaskCancellation taskCancellation;

    public ConfigurationChannel(final String cameraAddress) {
        super(cameraAddress, ACAP_CONFIGURATION_PORT);
        // The trust manager hands the certificate fingerprint back through this listener, which
        // stores it in the enclosing channel's field.
        trustManager = new ConfigureRemoteAccessTrustManager(new ConfigureRemoteAccessTrustManager.FingerprintListener() {
            @Override
            public void onFingerprintReceived(String fingerprint) {
                AxisLog.d("Saving fingerprint from device: " + cameraAddress + " that will be used later for remote access setup.");
                ConfigurationChannel.this.fingerprint = fingerprint;
            }
        });
    }

    public ConfigurationChannel(String serverAddress, TrustManager trustManager) throws StunException {
        super(serverAddress, ACAP_CONFIGURATION_PORT);
        this.trustManager = trustManager;
    }

    /**
     * Creates a tls connection to the configured ACAP configuration port.
     * @throws StunException if unable to create a tls socket connection to the
     * configured ACAP configuration port.
     */
    @Override
    public void connect() throws StunException {
        setupTlsConnection(trustManager);
    }

    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public void close() {
        AxisLog.d("Close Configuration channel: " + getFormattedId());
        // Null if connect was never called or failed before the plain socket connected.
        if (taskCancellation != null) {
            taskCancellation.cancel();
        }
        super.close();
    }

    private void setupTlsConnection(TrustManager trustManager) throws StunException {
        Socket socket = null;
        try {
            socket = new Socket();
            // Plain TCP connect with a 5000 ms timeout; TLS is layered on this socket afterwards.
            socket.connect(new InetSocketAddress(this.serverAddress, ACAP_CONFIGURATION_PORT), 5000);
            taskCancellation = new TaskCancellation();
            SocketTlsEnabler socketTlsEnabler = new SocketTlsEnabler(trustManager);
            // The returned TLS socket wraps the plain one and becomes the channel's socket.
            Socket tlsSocket = socketTlsEnabler.enableTlsOnSocket(socket, taskCancellation);
            setSocket(tlsSocket);
            setupStreams();
        } catch (StunException | CancelException | IOException e) {
            // On any failure the plain socket is closed so it is not left open, and every cause is
            // rethrown as StunException.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            AxisLog.w("A socket with TLS couldn't be created!");
            throw new StunException(e);
        }

        AxisLog.d("Configuration channel created: " + getFormattedId());
    }

    private String getFormattedId() {
        return "(ConfigChannel:" + getId() + ")";
    }

    /**
     * Sends an ACAP configuration message synchronously.
     * @param payload the ACAP configuration request.
     * @return an AcapGenericResponse with the response from the ACAP.
     * @throws StunException if this action fails.
     */
    public synchronized AcapGenericResponse sendAcapConfigurationMessage(byte[] payload) throws StunException {
        // Synchronized, so a request and its reply are never interleaved with another caller's
        // exchange on the same streams.
        try {
            sendMessageToServer(payload);
            return readMessage();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    @Override
    public synchronized byte[] sendAcapMessage(byte[] payload) throws StunException {
        // Always fails; configuration traffic goes only through sendAcapConfigurationMessage.
        throw new StunException("sendAcapMessage should not be used with the configuration channel");
    }

    private AcapGenericResponse readMessage() throws IOException {
        // The reply header is a 4-byte code followed by a 4-byte body length.
        int headerLen = 8;
        byte[] inBuf = new byte[headerLen];
        int bytesRead = 0;
        // Loops because one read may return fewer bytes than asked for; a negative count means the
        // stream ended, which leaves the header short and raises the IOException below.
        while (bytesRead < headerLen) {
            int n = dataIStream.read(inBuf, bytesRead, headerLen - bytesRead);
            if (n < 0) {
                break;
            }
            bytesRead += n;
        }
        if (bytesRead != headerLen) {
            throw new IOException("Unexpected end of header.");
        }

        int responseCode = ByteBuffer.wrap(inBuf, 0, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        int responseLength = ByteBuffer.wrap(inBuf, 4, 4).order(ByteOrder.BIG_ENDIAN).getInt();

        byte[] payload = new byte[responseLength];
        dataIStream.readFully(payload);

        // The payload is padded to a multiple of the protocol padding
        int over = responseLength % ACAP_PROTOCOL_PADDING;
        // With a length of 10, over is 2, so 2 fill bytes are skipped and the next reply starts
        // aligned; a length of 8 skips nothing.
        if (over != 0) {
            dataIStream.skipBytes(ACAP_PROTOCOL_PADDING-over);
        }

        AxisLog.d("RAACAP: responseCode: " + responseCode + ", length: " + responseLength);

        return new AcapGenericResponse(responseCode, responseLength, payload);
    }

    private void sendMessageToServer(byte[] payload) throws IOException {
        // Writes the already-encoded request as it is; no header or padding is added here.
        dataOStream.write(payload);
        dataOStream.flush();
    }
}
