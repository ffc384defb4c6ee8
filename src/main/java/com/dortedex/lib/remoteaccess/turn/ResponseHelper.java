package com.dortedex.lib.remoteaccess.turn;

import java.net.UnknownHostException;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.LifetimeAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RealmAttribute;
import org.ice4j.attribute.XorMappedAddressAttribute;
import org.ice4j.message.Message;

/**
 * This class has methods for parsing different response messages from server.
 */
public class ResponseHelper {

	/**
	 * Returns the nonce from given message.
	 *
	 * @param response Response message from server
	 * @return nonce from response message
	 */
	public static byte[] parseNonceAttribute(Message response) {

		NonceAttribute nonceAttribute = (NonceAttribute) response.getAttribute(Attribute.NONCE);
		return nonceAttribute.getNonce();
	}

	/**
	 * Returns the realm from given message.
	 *
	 * @param response Response message from server
	 * @return realm from response message
	 */
	public static byte[] parseRealmAttribute(Message response) {

		RealmAttribute realmAttribute = (RealmAttribute) response.getAttribute(Attribute.REALM);
		return realmAttribute.getRealm();
	}

	/**
	 * Returns the lifetime attribute from the given response message.
	 *
	 * @param response The message sent from server.
	 * @return The lifetime attribute.
	 */
	public static int parseLifetime(Message response) {
		LifetimeAttribute lifetimeAttribute =
				(LifetimeAttribute) response.getAttribute(Attribute.LIFETIME);
		return lifetimeAttribute.getLifetime();
	}

	/**
	 * Returns the connectionID from given message.
	 *
	 * @param response Response message from server
	 * @return connectionID
	 */
	public static int parseConnectionId(Message response) {
		ConnectionIdAttribute connectionIdAttribute =
				(ConnectionIdAttribute) response.getAttribute(Attribute.CONNECTION_ID);
		return connectionIdAttribute.getConnectionIdValue();

	}

	/**
	 * Checks if message contains a MessageIntegrity attribute.
	 *
	 * @param response Response message from server.
	 * @return true if it contains a MessageIntegrity attribute.
	 */
	public static boolean containsMessageIntegrity(Message response) {
		if (response.getAttribute(Attribute.MESSAGE_INTEGRITY) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns MappedAddress from server. MappedAddress is sent from server when you have
	 * successfully
	 * allocated an address.
	 *
	 * @param response Response message from server
	 * @return the address from the XorMappedAddressAttribute
	 */
	public static TransportAddress parseXorMappedAddress(Message response, byte[] transactionID) {
		XorMappedAddressAttribute xorMappedAddressAttribute = (XorMappedAddressAttribute)
				response.getAttribute(Attribute.XOR_MAPPED_ADDRESS);
		return xorMappedAddressAttribute.getAddress(transactionID);
	}

	/**
	 * Returns the MappedAddress attribute from the given response message.
	 * MappedAddress comes from ACAP.
	 *
	 * @param allData The message sent from the ACAP.
	 * @return The MappedAddress attribute.
	 * @throws StunException
	 */
	public static TransportAddress parseMappedAddress(byte[] allData) throws StunException {
		if (allData[1] != DataChannelMessageHelper.IP_FAMILY_IPV4) {
			throw new StunException("Wrong IP-family in ACAP response!");
		}
		int port = (char) (allData[2] << 8 | allData[3] & 0xFF);

		byte[] ip4Address = new byte[4];
		System.arraycopy(allData, 4, ip4Address, 0, 4);

		TransportAddress mappedAddressFromAcap;
		try {
			mappedAddressFromAcap = new TransportAddress(ip4Address, port, Transport.TCP);
		} catch (UnknownHostException e) {
			throw new StunException(e);
		}
		return mappedAddressFromAcap;
	}
}
