package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SocketTlsEnabler;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;
import com.dortedex.lib.remoteaccess.turn.tls.AxisRemoteAccessTrustManager;
import com.dortedex.lib.util.NetworkConnectivityHelper;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.ice4j.StunException;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.message.Message;
import org.ice4j.message.Response;

/**
 * Builds the data channel to a device in three steps. First a TURN allocation on a control
 * channel, then a TLS relayed channel, then optionally a direct TLS channel made by TCP hole
 * punching. The relayed channel is the fallback whenever the direct one cannot be made.
 */
public class DataChannelFactory {

    /**
     * Connect timeout for the hole-punching socket: 4 s, which is 4000 ms in the next constant.
     */
    private static final int HOLE_PUNCHING_TIMEOUT_SEC = 4;
    private static final int HOLE_PUNCHING_TIMEOUT_MILLIS = HOLE_PUNCHING_TIMEOUT_SEC * 1000;
    /**
     * Read timeout used only while the streams of the P2P TLS socket are being created. The
     * socket's previous timeout is restored afterwards.
     */
    private static final int SSL_HANDSHAKE_TIMEOUT_MILLIS = 5000;
    /**
     * A device reply carrying this address means the device cannot take part in hole punching.
     */
    private static final String HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS = "0.0.0.0";

    /**
     * Starting the TURN connection sequence and connect to the STUN/TURN server.</br>
     *
     * Create two connections to the STUN/TURN server</br>
     * 1. Control channel. Used for the TURN allocation.
     * 2. Data channel. Relayed over the STUN/TURN server; used to exchange public addresses with
     * the device for TCP hole punching.
     *
     * @param credentials   - Credentials containing the server address, port, username and password.
     * @param cancellation  - Used to cancel the non-completed steps of the TURN connection sequence.
     * @param serialNumber  - The serial number of the device.
     * @return The p2p DataChannel if hole punching succeeded, otherwise the relayed DataChannel.
     * @throws StunException
     * @throws CancelException
     */
    public static DataChannel setupDataChannel(TurnCredentials credentials, TaskCancellation cancellation, String serialNumber) throws StunException, CancelException {

        // One transaction id is shared by the allocate, connect and binding requests. The
        // XOR-mapped address is also decoded with it, so the same array must be passed throughout.
        byte[] transactionId = RequestHelper.createTransactionID();

        // 1. setup ControlChannel and TURN channel
        ControlChannel controlChannel = setupControlChannel(transactionId, credentials, cancellation);

        // 2. Create relayed data channel
        // On failure: Close controlChannel
        // On cancel: Close controlChannel
        DataChannel dataChannel;
        // setupRelayChannel closes only the data channel, so the control channel is closed here on
        // both failure and cancel.
        try {
            dataChannel = setupRelayChannel(serialNumber, transactionId, controlChannel, credentials, cancellation);
        } catch (CancelException e) {
            AxisLog.d("Cancelled, cleaning up");
            closeChannelsIfExists(controlChannel);
            throw e;
        } catch (StunException e) {
            closeChannelsIfExists(controlChannel);
            throw e;
        }

        final RemoteAccessAnalytics remoteAccessAnalytics =
                RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics();

        // Each of these three checks keeps the relayed channel and logs its own analytics reason.
        // When several apply, the first in this order decides the logged reason.
        if (RemoteAccessManager.shouldOptimizeConnectionSetupTime(serialNumber)) {
            AxisLog.d("Hole punch disabled from serial number: " + serialNumber + ". Using relayed data channel.");
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_disabled", credentials.getSignalServerAddress());
            return dataChannel;
        }

        if (!NetworkConnectivityHelper.isConnectedToWifi(RemoteAccessManager.getApplicationContext())) {
            AxisLog.d("Not connected to wifi; will not try TCP hole punching! Using relayed data channel instead.");
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_no_wifi", credentials.getSignalServerAddress());
            return dataChannel;
        }

        if (PeerToPeerUnstableHelper.isUnstable(serialNumber)) {
            AxisLog.d("Force TURN; will not try TCP hole punching! Using relayed data channel instead.");
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_unstable", credentials.getSignalServerAddress());
            return dataChannel;
        }

        // 3. Create p2p connection
        // On failure: Keep using the relayed dataChannel
        // On cancel: Close dataChannel and the p2p data channel

        String analyticsLogString;
        DataChannel p2PDataChannel = null;

        try {
            // A cancel or failure inside this call leaves p2PDataChannel null. The binding channel
            // has already been closed by setupP2PConnection.
            p2PDataChannel = setupP2PConnection(dataChannel, serialNumber, transactionId, controlChannel, credentials, cancellation);

            // The relayed channel is closed only after the direct channel exists. Closing it also
            // closes the TURN control channel, because the direct channel uses the binding channel
            // as its control channel instead.
            dataChannel.close();

            analyticsLogString = "hole_punch_successful";

            // 4. Using p2p connection instead of TURN connection.
            dataChannel = p2PDataChannel;
        } catch (CancelException e) {
            AxisLog.d("Cancelled, cleaning up");
            // Closing dataChannel here also closes the TURN control channel attached to it. A null
            // p2PDataChannel is skipped.
            closeChannelsIfExists(dataChannel, p2PDataChannel);
            throw e;
        } catch (StunException e) {
            // Not rethrown: the relayed channel stays in use and setup still succeeds.
            analyticsLogString = "hole_punch_failed";
        }

        remoteAccessAnalytics.logDataChannelCreated(analyticsLogString, credentials.getSignalServerAddress());

        return dataChannel;

        // setupP2PConnection() performs cleanup when it catches exceptions, no need to do it here.
    }

    /*******************************************************************************
     *
     * Control channel
     *
     ******************************************************************************/

    private static ControlChannel setupControlChannel(byte[] transactionId, TurnCredentials credentials, TaskCancellation cancellation) throws CancelException, StunException {
        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        // Stays null if the constructor throws, and closeChannelsIfExists then skips it.
        ControlChannel controlChannel = null;
        try {
            // Create socket
            // Open TCP connection to STUN server
            controlChannel = new ControlChannel(
                    credentials.getSignalServerAddress(), credentials.getSignalServerPort());
            controlChannel.connect();

            // Send an empty TURN-message allocate-request which will result in an error response
            // Returns: realm and nonce
            IntegrityData integrityData = sendEmptyAllocateRequest(controlChannel, credentials, cancellation);
            // Must be set before sendAllocateRequest, which reads the integrity data back from the
            // channel.
            controlChannel.setIntegrityData(integrityData);

            // Send TURN-message allocate-request
            sendAllocateRequest(controlChannel, transactionId, cancellation);

            // After proper allocation setup refresh task for control channel alive check
            controlChannel.startRefreshControlChannel(integrityData);

        } catch (StunException e) {
            closeChannelsIfExists(controlChannel);
            throw e;
        } catch (CancelException e) {
            closeChannelsIfExists(controlChannel);
            throw e;
        }
        return controlChannel;
    }

    /**
     * Null entries are skipped, so callers can pass channels that were never created.
     */
    private static void closeChannelsIfExists(Channel ...channels) {
        for (Channel channel : channels) {
            if (channel != null) {
                channel.close();
            }
        }
    }

    /**
     * A failure to close is logged and swallowed so that the exception already being handled is
     * the one that reaches the caller.
     */
    private static void closeSocketIfExists(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            AxisLog.exception(e);
        }
    }

    /*******************************************************************************
     *
     * Relayed and p2p
     *
     ******************************************************************************/

    /**
     * Will setup the data channel. This will be made over the STUN/TURN server. We must use TLS to
     * encrypt the ACAP relay.
     *
     * @throws org.ice4j.StunException
     * @throws CancelException
     */
    private static DataChannel setupRelayChannel(String serialNumber,
                                                 byte[] transactionId,
                                                 ControlChannel controlChannel,
                                                 TurnCredentials credentials,
                                                 TaskCancellation cancellation)
            throws StunException, CancelException {
        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        // Stays null if the connect request fails, in which case nothing is closed here.
        DataChannel dataChannel = null;
        try {
            // Send TURN-message connect-request
            int connectionId = sendConnectRequest(controlChannel, transactionId, credentials, cancellation);

            // Send TURN-message connection bind-request
            dataChannel = sendConnectionBindRequest(connectionId, controlChannel, credentials, cancellation);

            // Attached before TLS is enabled, so from here on closing dataChannel also closes
            // controlChannel. The caller closes the control channel again on the same failure.
            dataChannel.setControlChannel(controlChannel);

            enableTlsOnDataChannel(dataChannel, serialNumber, cancellation);
        } catch (CancelException e) {
            AxisLog.d("Cancelled, cleaning up");
            closeChannelsIfExists(dataChannel);
            throw e;
        } catch (StunException e) {
            AxisLog.d("The relay data channel couldn't be established. Closing control channel.");
            closeChannelsIfExists(dataChannel);
            throw e;
        }
        return dataChannel;
    }

    private static DataChannel setupP2PConnection(
            DataChannel dataChannel, String serialNumber, byte[] transactionId,
            ControlChannel controlChannel, TurnCredentials credentials, TaskCancellation cancellation)
            throws StunException, CancelException {
        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Channel bindingChannel = null;
        try {
            // A separate connection to the same server. Its local port is reused by the
            // hole-punching socket, so it must stay open until that socket is bound. On success it
            // becomes the P2P channel's control channel.
            bindingChannel = new Channel(credentials.getSignalServerAddress(), credentials.getSignalServerPort());
            bindingChannel.connect(true);

            // Send TURN-message binding-request
            TransportAddress relayedPublicAddress = sendBindingRequest(bindingChannel, controlChannel, transactionId, cancellation);

            // Send ACAP message
            TransportAddress p2pPublicAddress = sendMappedAddressRequest(dataChannel, relayedPublicAddress, cancellation);

            // Check if p2PPublicAddress is equal to "0.0.0.0"
            if (HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS.equals(p2pPublicAddress.getHostAddress())) {
                // Skip TCP hole punching sequence and use the relayed stream instead
                AxisLog.d("Hole Punching skipped, device address was: " + HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS);
                // Thrown so the caller falls back to the relayed channel, exactly as for any other
                // hole-punching failure.
                throw new StunException();
            }

            AxisLog.d("Trying Hole Punching on address: " + p2pPublicAddress);

            // Send p2P-connection 3WH
            return tcpHolePunching(bindingChannel, dataChannel, p2pPublicAddress, serialNumber, cancellation);
        } catch (StunException e) {
            AxisLog.d("TCP hole punching failed.");
            closeChannelsIfExists(bindingChannel);
            throw e;
        } catch (CancelException e) {
            closeChannelsIfExists(bindingChannel);
            throw e;
        }
    }

    /**
     * Send empty allocate request to STUN/TURN-server</br>
     * The received allocate-response will be an error-response containing
     * nonce and realm due to wrong MessageIntegrity-authentication
     *
     * @return realm and nonce
     * @throws StunException
     * @throws CancelException 
     */
    private static IntegrityData sendEmptyAllocateRequest(ControlChannel controlChannel, TurnCredentials credentials, TaskCancellation cancellation) throws StunException, CancelException {
        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("SendEmptyAllocateRequest");

        // This request is expected to fail. Its error response carries the realm and nonce that
        // are needed to authenticate the following requests.
        Response allocateResponse = controlChannel.sendTurnMessage(RequestHelper.createEmptyAllocateRequest());

        // check the error type of the allocate response
        if (allocateResponse.isErrorResponse()
                && allocateResponse.getMessageType() != Message.ALLOCATE_ERROR_RESPONSE) {
            AxisLog.e(allocateResponse.toString());
            throw new StunException("Wrong error with empty allocate-request!");
        }

        // retrieve realm, nonce from MessageErrorResponse
        byte[] realm = ResponseHelper.parseRealmAttribute(allocateResponse);
        // Realm and nonce are combined with the username and password from the credentials.
        byte[] nonce = ResponseHelper.parseNonceAttribute(allocateResponse);

        // create MessageIntegrity data
        return new IntegrityData(credentials.getUsername(), credentials.getPassword(), realm, nonce);
    }

    /**
     * Send allocate request to TURN server using the authentication data from {@link #sendEmptyAllocateRequest}
     *
     * @param controlChannel The ControlChannel used for this request
     * @throws StunException
     * @throws CancelException 
     */
    private static void sendAllocateRequest(ControlChannel controlChannel, byte[] transactionId, TaskCancellation cancellation) throws StunException, CancelException {
        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("SendAllocateRequest");

        Response allocateResponse = controlChannel.sendTurnMessage(
                RequestHelper.createAllocateRequest(controlChannel.getIntegrityData(), transactionId));

        // check error-status
        if (allocateResponse.isErrorResponse()) {
            AxisLog.e(allocateResponse.toString());
            throw new StunException("Error with allocate-request!");
        }
    }

    /**
     * Send connect request to the STUN/TURN server
     *
     * @param controlChannel The ControlChannel where the connection id will be received
     * @return connectionId
     * @throws StunException
     */
    @SuppressWarnings("unchecked")
    private static int sendConnectRequest(
            ControlChannel controlChannel, byte[] transactionId, TurnCredentials credentials,
            TaskCancellation cancellation) throws StunException, CancelException {

        // The task is cancelled?
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("Send Connect");

        Response connectResponse = controlChannel.sendTurnMessage(
                RequestHelper.createConnectRequest(controlChannel.getIntegrityData(), credentials, transactionId));

        if (connectResponse.isErrorResponse()) {
            AxisLog.e(connectResponse.toString());
            throw new StunException("Error with connect-request!");
        }

        // Only logs the attribute names; the id itself is parsed below.
        for (Attribute connectionIdAttribute : connectResponse.getAttributes()) {
            AxisLog.v(connectionIdAttribute.getName());
        }

        return ResponseHelper.parseConnectionId(connectResponse);
    }

    /**
     * Send data channel bind request to STUN/TURN server using the connection id from {@link #sendConnectRequest}
     *
     * @param connectionId The connection id for the data channel that we wil now bind to STUN/TURN server
     * @return The data channel that is used to setup the communication to Device
     * @throws StunException
     */
    private static DataChannel sendConnectionBindRequest(
            int connectionId,
            ControlChannel controlChannel,
            TurnCredentials credentials,
            TaskCancellation cancellation)
            throws StunException, CancelException {

        // The task is cancelled?
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("Send Connection bind");

        // A new connection to the same server. The bind request ties it to the allocation through
        // connectionId.
        DataChannel dataChannel = new DataChannel(
                credentials.getSignalServerAddress(),
                credentials.getSignalServerPort(),
                DataChannel.ConnectionType.TURN);

        try {
        dataChannel.connect();

        Response bindResponse = dataChannel.sendTurnMessage(
                RequestHelper.createConnectionBindRequest(controlChannel.getIntegrityData(), connectionId));

        if (bindResponse.isErrorResponse()) {
            AxisLog.e(bindResponse.toString());
            throw new StunException("Error with connection bind-request!");
        }

        // Check if response contains Message Integrity
        if (!ResponseHelper.containsMessageIntegrity(bindResponse)) {
            // A bind response without message integrity is rejected even if it is not an error
            // response.
            AxisLog.e("ConnectionBind-request did not get a MessageIntegrity-response!");
            throw new StunException("ConnectionBind-request did not get a MessageIntegrity-response!");
        }
        } catch (StunException e) {
            closeChannelsIfExists(dataChannel);
            throw e;
        }

        return dataChannel;
    }

    /************************************************************************************
     *
     * P2P with TCP Hole Punching
     *
     ************************************************************************************/

    /**
     * Perform TURN/STUN binding request and extract XOR mapped address to be returned.
     *
     * @param bindingChannel The connection used to receive the address and port.
     * @param controlChannel The ControlChannel where the connection id will be received
     * @param transactionId The transaction random id for message integrity check hash.
     * @param cancellation The cancellation instance for task cancel checks.
     * @return Returns the address that remote peer should contact in order to establish
     *     the p2p connection.
     * @throws CancelException If application cancel this task.
     * @throws StunException If request can't be sent (usually caused by intermittent network).
     */
    private static TransportAddress sendBindingRequest(
            Channel bindingChannel, ControlChannel controlChannel,
            byte[] transactionId, TaskCancellation cancellation)
            throws StunException, CancelException {

        // The task is cancelled?
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("SendBindingRequest");
        Response bindingResponse = bindingChannel.sendTurnMessage(
                RequestHelper.createBindingRequest(controlChannel.getIntegrityData(), transactionId));

        if (bindingResponse.isErrorResponse()) {
            AxisLog.e(bindingResponse.toString());
            throw new StunException("Error with binding-request!");
        }

        // Decoding uses transactionId, so it must be the id that was sent in the request above.
        return ResponseHelper.parseXorMappedAddress(bindingResponse, transactionId);
    }

    /**
     * Send the address received by the binding request to device through the data channel.
     *
     * @param dataChannel The connection used to send the address to device.
     * @param relayedAddress The remote address to send to device.
     * @return Device's NAT external address.
     * @throws StunException If request can't be sent (usually caused by intermittent network).
     */
    private static TransportAddress sendMappedAddressRequest(
            DataChannel dataChannel, TransportAddress relayedAddress, TaskCancellation cancellation)
            throws StunException, CancelException {

        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("sendMappedAddressRequest");

        byte[] acapRequestMessage = DataChannelMessageHelper.createExchangePublicAddressMessage(
                4, relayedAddress.getAddressBytes(), relayedAddress.getPort());

        // The relayed address goes to the device over the relayed channel, and the reply carries
        // the device's external address.
        byte[] p2pPublicAddressResponse = dataChannel.sendAcapMessage(acapRequestMessage);

        if (p2pPublicAddressResponse == null) {
            // A missing reply is treated as a hole-punching failure, so the relayed channel is
            // used.
            throw new StunException("Error with sending mapped address-request!");
        }

        return ResponseHelper.parseMappedAddress(p2pPublicAddressResponse);
    }

    /**
     * TCP hole punching sequence. Trigger the 3 way handshake with the device.
     *
     * @param bindingChannel The connection previously used for binding request.
     * @param dataChannel The relayed data channel.
     * @param p2pPublicAddress The remote address which the connection should be setup to.
     * @param cancellation The cancellation instance for task cancel checks.
     * @return The DataChannel opened to the device to transmit data on.
     * @throws CancelException If application cancel this task.
     * @throws StunException If hole punching or SSL handshake fails (usually caused by
     *     intermittent network).
     */
    private static DataChannel tcpHolePunching(
            Channel bindingChannel, DataChannel dataChannel, TransportAddress p2pPublicAddress,
            String serialNumber, TaskCancellation cancellation) throws CancelException, StunException {

        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Socket p2pSocket = new Socket();
        DataChannel p2pDataChannel = null;
        try {
            // Must be set before bind. The local port is still held by the binding channel's
            // socket, and binding to it would fail otherwise.
            p2pSocket.setReuseAddress(true);
            // Sending the connect from the binding channel's local port makes it leave from the
            // public port the server reported, which is the address that was given to the device.
            p2pSocket.bind(new InetSocketAddress(
                    bindingChannel.socket.getLocalPort()));
            // setup P2P connection with a pre-defined timeout
            AxisLog.v("P2P-socket timeout set to: " + HOLE_PUNCHING_TIMEOUT_MILLIS + " ms.");

            // Establish a TCP connection to Device on p2PPublicAddress
            p2pSocket.connect(
                    new InetSocketAddress(p2pPublicAddress.getAddress().getHostAddress(),
                            p2pPublicAddress.getPort()),
                    HOLE_PUNCHING_TIMEOUT_MILLIS);

            // Hole punching was successful!
            AxisLog.d("P2P-connection success! Hole punching worked.");

            // A missing fingerprint or a failed handshake here ends up in the generic catch below
            // and becomes a StunException, so it leads to the relay fallback.
            Socket tlsSocket = enableTlsOnSocket(p2pSocket, serialNumber, cancellation);

            // Use a lower read timeout while setting up the data channel (getting the data input
            // and output stream), then restore the original one.
            int originalReadTimeout = tlsSocket.getSoTimeout();
            tlsSocket.setSoTimeout(SSL_HANDSHAKE_TIMEOUT_MILLIS);
            // If the constructor throws, the timeout is not restored, but the socket is closed in
            // the catch below.
            p2pDataChannel = new DataChannel(tlsSocket, DataChannel.ConnectionType.P2P);
            tlsSocket.setSoTimeout(originalReadTimeout);
            // Makes the binding channel owned by the P2P channel, so closing the P2P channel also
            // closes it.
            p2pDataChannel.setControlChannel(bindingChannel);
            return p2pDataChannel;
        } catch (CancelException e) {
            // Cancelled, it's safe to close socket; will not close DataChannel object on cancel.
            closeSocketIfExists(p2pSocket);
            // The check at the top of this method has already passed, so a cancel here can only
            // come from enableTlsOnSocket, before p2pDataChannel exists.
            throw e;
        } catch (Exception e) {
            // Hole punching between devices failed
            AxisLog.d("P2P failed to connect " + p2pPublicAddress.getAddress().getHostAddress() +
                    ":" + p2pPublicAddress.getPort() +
                    ". Using relayed data channel instead.");

            // Non-null only when the failure comes after construction. When setControlChannel has
            // not yet run, closing it leaves the binding channel to setupP2PConnection.
            closeChannelsIfExists(p2pDataChannel);
            closeSocketIfExists(p2pSocket);
            AxisLog.exception(e);

            // Every exception, runtime ones included, becomes a StunException so that the caller
            // keeps the relayed channel.
            throw new StunException("P2P failed to connect.");
        }
    }

    /************************************************************************************
     *
     * TLS
     *
     ************************************************************************************/

    /**
     * Enable TLS for a DataChannel, required for both relayed and p2p connections.
     *
     * @param dataChannel The DataChannel with the Socket to enable TLS on.
     * @param serialNumber The serial number to retrieve device fingerprint to TLS Trust Manager
     *                     with.
     * @param cancellation The TaskCancelation instance to use for cancellation checks.
     * @throws StunException If the TLS handshake fails such as wrong TLS certificate installed on
     *     the device (usually caused by intermittent network).
     * @throws CancelException If application cancel this task.
     */
    private static void enableTlsOnDataChannel(
            DataChannel dataChannel, String serialNumber, TaskCancellation cancellation)
            throws StunException, CancelException {

        // Check if task is cancelled
        if (cancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Socket tlsSocket = enableTlsOnSocket(dataChannel.getSocket(), serialNumber, cancellation);
        // Swaps in the TLS socket and new streams and applies the 20-minute read timeout.
        dataChannel.setTlsSocket(tlsSocket);
    }

    /**
     * Enable TLS on a Socket, required for both relayed and p2p connections.
     *
     * @param socketToTls The Socket to enable TLS on.
     * @param serialNumber The serial number to retrieve device fingerprint to TLS Trust Manager
     *                     with.
     * @param cancellation The TaskCancelation instance to use for cancellation checks.
     * @throws StunException If the TLS handshake fails such as wrong TLS certificate installed on
     *     the device (usually caused by intermittent network).
     * @throws CancelException If application cancel this task.
     * @return The Socket with TLS enabled.
     */
    private static Socket enableTlsOnSocket(
            Socket socketToTls, String serialNumber, TaskCancellation cancellation) throws StunException, CancelException {
        String deviceFingerPrint = RemoteAccessManager.getCertificateManager().getDeviceFingerprint(serialNumber);

        if (deviceFingerPrint == null) {
            // During relay setup this aborts the whole setup; during hole punching it only causes
            // the relay fallback.
            throw new StunException("Device fingerprint not found for serial number: " + serialNumber);
        }

        // Each call builds a new trust manager from the device fingerprint for this serial number.
        AxisRemoteAccessTrustManager trustManager = new AxisRemoteAccessTrustManager(deviceFingerPrint);
        SocketTlsEnabler socketTlsEnabler = new SocketTlsEnabler(trustManager);

        return socketTlsEnabler.enableTlsOnSocket(socketToTls, cancellation);
    }
}
