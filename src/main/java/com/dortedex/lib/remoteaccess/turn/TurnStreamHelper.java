/*
 * Reads framed replies from a data stream and writes requests to it. STUN responses are read as a
 * 20-byte header plus the attribute length the header gives. ACAP messages are read as a 4-byte
 * header plus a body whose length the header gives. These are stateless static helpers; every read
 * consumes exactly one frame, so the stream stays aligned for the next call.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.security.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.ice4j.StunException;
import org.ice4j.message.Message;
import org.ice4j.message.Response;

class TurnStreamHelper {

	static Response getTurnResponseFromServer(DataInputStream dataInputStream) throws IOException, StunException {
		byte[] stream = new byte[20];
		int length = 0;
		Message responseMessage = null;

		try {
			// the STUN header is 20 bytes; bytes 2-3 hold the length of the attributes
			dataInputStream.readFully(stream);
			// Bytes 2-3 give the attribute length, big-endian. For example 0x00 0x1C is 28, so the
			// whole message is 48 bytes and 28 more are read after the header.
			length = 20 + (((stream[2] & 0xff) << 8) | (stream[3] & 0xff));
			stream = Arrays.copyOf(stream, length);
			dataInputStream.readFully(stream, 20, length - 20);
			responseMessage = Message.decode(stream, (char) 0, (char) length);
		} catch (EOFException e) {
			// A stream that ends mid-message, like a decoded message that is not a Response, ends
			// in the StunException below.
			responseMessage = null;
		}

		if (responseMessage instanceof Response) {
			return (Response) responseMessage;
		} else {
			throw new StunException("No message received.");
		}
	}

	static byte[] getAcapResponseFromServer(DataInputStream dataInputStream)
			throws IOException, StunException {

		try {
			byte[] responseHeader = readAcapHeader(dataInputStream);

			AxisLog.d("ACAP header=" + AcapHelper.headerToString(responseHeader));

			int operation = AcapHelper.getOperation(responseHeader);

			// only operations 2 and 1 (P2P- and Web-messages) are handled
			if (operation != AcapHelper.OPERATION_INIT_P2P
					&& operation != AcapHelper.OPERATION_WEB_DATA) {
				// The body of the rejected frame is read here so it is consumed and the stream is
				// left at the next header.
				handleError(responseHeader, dataInputStream);
				throw new StunException("Error with ACAP header!");
			}

			byte[] acapMessage = readAcapBody(responseHeader, dataInputStream);
			// Callers get null both for an empty body and for a failed read.
			if (acapMessage.length != 0) {
				return acapMessage;
			}

			AxisLog.d("ACAP message is empty!");
			return null;
		} catch (IOException e) {
			AxisLog.exception(e);
			AxisLog.e("ACAP read failed, connection is broken!");
			return null;
		}
	}

	static void sendMessageToServer(DataOutputStream dataOutputStream, byte[] request)
			throws IOException {
		dataOutputStream.write(request);
		dataOutputStream.flush();
	}

	private static void handleError(byte[] responseHeader, DataInputStream in) throws IOException {
		byte[] acapBody = readAcapBody(responseHeader, in);
		// A body longer than 2 bytes is taken to start with the operation the ACAP rejected.
		// Otherwise the first two header bytes are logged as the operation the client does not
		// handle.
		if (acapBody.length > 2) {
			byte[] unsupportedMessage = new byte[2];
			System.arraycopy(acapBody, 0, unsupportedMessage, 0, 2);
			AxisLog.d("Operation: " + ByteUtils.byteArrayToHexString(unsupportedMessage)
					+ " is unsupported by the ACAP!");
		} else {
			AxisLog.d("Operation: " + ByteUtils.byteArrayToHexString(new byte[]{responseHeader[0],
					responseHeader[1]}) + " is not an P2P- or Web-message and is therefore not " +
					"supported by the client!");
		}
	}

	private static byte[] readAcapHeader(DataInputStream in) throws StunException {
		// the ACAP header is 4 bytes long
		int lengthLeftOfHeader = AcapHelper.ACAP_HEADER_LENGTH;
		byte[] header = new byte[AcapHelper.ACAP_HEADER_LENGTH];
		int bytesRead = 0;
		int numberOfBytesRead = 0;
		byte[] rawBytes;

		// A single read may return fewer bytes than asked. For example, 3 then 1 bytes fill the
		// 4-byte header over two passes, each copied in at the running offset. A read of -1 means
		// the stream ended.
		while (lengthLeftOfHeader > 0) {
			try {
				rawBytes = new byte[lengthLeftOfHeader];
				bytesRead = in.read(rawBytes);
				AxisLog.v("ACAP header bytes read: " + bytesRead);
			} catch (IOException e) {
				AxisLog.exception(e);
				AxisLog.e("Read header failed.");
				throw new StunException("Error while reading header.");
			}

			if (bytesRead == -1) {
				throw new StunException("End of stream when trying to read ACAP header.");
			}

			lengthLeftOfHeader -= bytesRead;
			AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);

			System.arraycopy(rawBytes, 0, header, numberOfBytesRead, bytesRead);
			numberOfBytesRead += bytesRead;
		}
		return header;
	}

	private static byte[] readAcapBody(byte[] header, DataInputStream in) throws IOException {
		int length = AcapHelper.getLength(header);
		AxisLog.d("ACAP header length=" + length);
		byte[] body = new byte[length];
		// A zero length yields an empty body without touching the stream.
		if (length <= 0) {
			return body;
		}

		try {
			in.readFully(body);
		} catch (EOFException e) {
			AxisLog.d("End of ACAP-stream is reached. No ACAP body found.");
			// If the stream ends before the full body arrives, the bytes already read are dropped
			// and an empty body is returned.
			return new byte[0];
		}
		return body;
	}
}
