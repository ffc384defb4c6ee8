package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.security.ByteUtils;

/**
 * This class constructs message to send in data channel.
 */
public class DataChannelMessageHelper {

	public final static byte IP_FAMILY_IPV4 = 1;
	private final static byte[] OPERATION_EXCHANGE_PUBLIC_ADDRESS = new byte[]{0, 2};
	private final static byte[] LENGTH_OF_EXCHANGE_ADDRESS_MESSAGE = new byte[]{0, 8};

	/**
	 * Constructs the public address exchange message to be sent to server.
	 *
	 * @param transactionId   from TURN-request
	 * @param ip4Address      IP4-address in byte[]
	 * @param portNumber      to where the client is connected for accepting client connections
	 * @return                message in byte[]
	 */
	public static byte[] createExchangePublicAddressMessage(int transactionId, byte[] ip4Address, int portNumber) {

		int mostSignificantByte = portNumber >>> 8;
		int leastSignificantByte = portNumber;
		byte[] portNumberInBytes = new byte[]{(byte) mostSignificantByte, (byte) leastSignificantByte};
		byte[] message = new byte[0];

		//add operation
		message = ByteUtils.addToArray(message, OPERATION_EXCHANGE_PUBLIC_ADDRESS);

		//add length
		message = ByteUtils.addToArray(message, LENGTH_OF_EXCHANGE_ADDRESS_MESSAGE);

		//add transactionId
		message = ByteUtils.addToArray(message, new byte[]{(byte) transactionId});

		//add ip-family identifier
		message = ByteUtils.addToArray(message, new byte[]{IP_FAMILY_IPV4});

		//add port
		message = ByteUtils.addToArray(message, portNumberInBytes);

		//add ip address
		message = ByteUtils.addToArray(message, ip4Address);

		return message;
	}
}
