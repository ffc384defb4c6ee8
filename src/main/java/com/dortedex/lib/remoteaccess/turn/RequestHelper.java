package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

import java.security.SecureRandom;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.AttributeFactory;
import org.ice4j.attribute.SoftwareAttribute;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.security.LongTermCredential;
import org.ice4j.security.CredentialsAuthority;
import org.ice4j.security.LongTermCredentialSession;
import org.ice4j.stack.StunStack;

/**
 * This class constructs request messages to send to the server.
 */
public class RequestHelper {

	private static final String SOFTWARE_ATTRIBUTE = "Axis Camera Companion (Android) v1337.0";
	private static final int TRANSACTION_ID_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();


	/**
	 * Creates an empty allocate request to send to server. When this is sent the server will return 401 with nonce, realm and lifetime for the next request.
	 *
	 * @return byte[] with STUN ALLOCATE REQUEST
	 * @throws StunException
	 */
	public static byte[] createEmptyAllocateRequest(byte[] transactionID) throws StunException {
		Request request = MessageFactory.createAllocateRequest();
		setDefaultAttributes(request, transactionID);
		// 6 = TCP
		request.putAttribute(AttributeFactory.createRequestedTransportAttribute((byte) 6));

		return encode(request, null);
	}

	public static byte[] createEmptyAllocateRequest() throws StunException {
		return createEmptyAllocateRequest(createTransactionID());
	}

	/**
	 * Request asking for an allocated port to the server
	 *
	 * @param integrityData  IntegrityData needed for MessageIntegrity
	 * @return               byte[] with STUN ALLOCATE REQUEST
	 * @throws StunException
	 */
	public static byte[] createAllocateRequest(IntegrityData integrityData, byte[] transactionID) throws StunException {
		Request request = MessageFactory.createAllocateRequest();
		setDefaultAttributes(request, transactionID);
		// 6 = TCP
		request.putAttribute(AttributeFactory.createRequestedTransportAttribute((byte) 6));
		setMessageIntegrity(request, integrityData);
		return encode(request, getLocalKey(integrityData));
	}

	public static byte[] createAllocateRequest(IntegrityData integrityData) throws StunException {
		return createAllocateRequest(integrityData, createTransactionID());
	}

	/**
	 * Request for getting lifetime for allocation
	 *
	 * @return byte[] with STUN REFRESH REQUEST
	 * @throws StunException
	 */
	public static byte[] createRefreshRequest(IntegrityData integrityData, byte[] transactionID) throws StunException {
		Request request = MessageFactory.createRefreshRequest();
		setDefaultAttributes(request, transactionID);
		setMessageIntegrity(request, integrityData);
		return encode(request, getLocalKey(integrityData));
	}

	public static byte[] createRefreshRequest(IntegrityData integrityData) throws StunException {
		return createRefreshRequest(integrityData, createTransactionID());
	}

	/**
	 * Creates connect request message to send to server to open a TCP connection on the
	 * camera to the Acap.
	 *
	 * @return Connect request message
	 * @throws StunException
	 */
	public static byte[] createConnectRequest(
			IntegrityData integrityData, TurnCredentials turnCredentials,
			byte[] allocateTransactionID, byte[] connectTransactionID) throws StunException {
		Request allocateRequest = MessageFactory.createAllocateRequest();
		allocateRequest.setTransactionID(allocateTransactionID);

		TransportAddress transportAddress =
				new TransportAddress(turnCredentials.getDeviceSignalChannelAddress(),
						turnCredentials.getDeviceSignalChannelport(), Transport.TCP);
		Request connectRequest = MessageFactory.createConnectRequest(transportAddress,
				allocateRequest);

		setDefaultAttributes(connectRequest, connectTransactionID);
		setMessageIntegrity(connectRequest, integrityData);
		return encode(connectRequest, getLocalKey(integrityData));
	}

	public static byte[] createConnectRequest(
			IntegrityData integrityData, TurnCredentials turnCredentials,
			byte[] allocateTransactionID) throws StunException {
		return createConnectRequest(integrityData, turnCredentials, allocateTransactionID,
						createTransactionID());
	}

	/**
	 * Creates the connection bind request message to send to server. When this is sent it makes
	 * the data channels to Acap and client to combined into one end to end connection.
	 *
	 * @return ConnectionBindRequest
	 * @throws StunException
	 */
	public static byte[] createConnectionBindRequest(
			IntegrityData integrityData, int connectionId, byte[] transactionID)
			throws StunException {
		Request connectionBindRequest = MessageFactory.createConnectionBindRequest(connectionId);
		setDefaultAttributes(connectionBindRequest, transactionID);
		setMessageIntegrity(connectionBindRequest, integrityData);

		return encode(connectionBindRequest, getLocalKey(integrityData));
	}

	public static byte[] createConnectionBindRequest(IntegrityData integrityData, int connectionId)
			throws StunException {
		return createConnectionBindRequest(integrityData, connectionId, createTransactionID());
	}

	/**
	 * Creates binding request message to send to server.
	 *
	 * @return BindingRequest
	 * @throws StunException
	 */
	public static byte[] createBindingRequest(IntegrityData integrityData, byte[] transactionID)
			throws StunException {
		Request bindRequest = MessageFactory.createBindingRequest();
		setDefaultAttributes(bindRequest, transactionID);
		return encode(bindRequest, getLocalKey(integrityData));
	}

	/**
	 * Creates a random 12 bytes transaction ID in byte[].
	 *
	 * @return byte[] with 12 random bytes
	 */
	public static byte[] createTransactionID() {
		byte[] transactionID = new byte[TRANSACTION_ID_LENGTH];
		RANDOM.nextBytes(transactionID);

		return transactionID;
	}

	private static byte[] getLocalKey(IntegrityData integrityData) {
		LongTermCredential longTermCredential =
				new LongTermCredential(integrityData.getUsername(), integrityData.getPassword());
		LongTermCredentialSession longTermCredentialSession =
				new LongTermCredentialSession(longTermCredential, integrityData.getRealm());
		return longTermCredentialSession.getLocalKey(integrityData.getUsername());
	}


	/**
	 * ice4j writes MESSAGE-INTEGRITY while it encodes, with the key that the credentials registered
	 * on a StunStack give for the request's user; this stack's only authority gives the key passed
	 * here. A null key is for a request without integrity.
	 */
	private static byte[] encode(Request request, byte[] key) {
		synchronized (EncodingStack.STACK) {
			EncodingStack.key = key;
			try {
				return request.encode(EncodingStack.STACK);
			} finally {
				EncodingStack.key = null;
			}
		}
	}

	private static final class EncodingStack implements CredentialsAuthority {
		static final StunStack STACK = new StunStack();
		static byte[] key;

		static {
			STACK.getCredentialsManager().registerAuthority(new EncodingStack());
		}

		@Override
		public byte[] getLocalKey(String username) {
			return key;
		}

		@Override
		public byte[] getRemoteKey(String username, String media) {
			return key;
		}

		@Override
		public boolean checkLocalUserName(String username) {
			return true;
		}
	}

	// Private methods
	private static void setDefaultAttributes(Request request, byte[] transactionID)
			throws StunException {
		request.setTransactionID(transactionID);

		SoftwareAttribute softwareAttribute =
				AttributeFactory.createSoftwareAttribute(SOFTWARE_ATTRIBUTE.getBytes());

		request.putAttribute(softwareAttribute);

	}

	private static void setMessageIntegrity(Request request, IntegrityData integrityData)
			throws StunException {
		MessageFactory.addLongTermCredentialAttributes(request,
				integrityData.getUsername().getBytes(), integrityData.getRealm(),
				integrityData.getNonce());
	}
}
