package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

import java.net.Socket;

/**
 * TurnRequest class which creates TurnRequest
 * objects that also contains a socket and transaction ID.
 * There is also an available constructor for creating TurnRequest
 * that can be used to send first request to server.
 */
public class TurnRequest {

	private Socket socket;
	private byte[] request;
	private byte[] transactionId;
	private byte[] nonce;
	private byte[] realm;
	private TurnCredentials credentials;

	public TurnRequest(Socket socket, byte[] request, byte[] transactionId, byte[] nonce, byte[] realm, TurnCredentials credentials){
		this(socket, request, transactionId);
		this.nonce = nonce;
		this.realm = realm;
		this.credentials = credentials;
	}

	public TurnRequest(Socket socket, byte[] request, byte[] transactionId){
		this.socket = socket;
		this.request = request;
		this.transactionId = transactionId;

	}

	public byte[] getRequest() {
		return request;
	}

	public byte[] getNonce() {return nonce;}

	public byte[] getRealm() { return realm;}

	public TurnCredentials getCredentials(){ return credentials;}

	public Socket getSocket() {
		return this.socket;
	}

	public byte[] getTransactionId() {
		return transactionId;
	}

	public void setNonce(byte[] nonce) { this.nonce = nonce; }

	public void setRealm(byte[] realm){ this.realm = realm; }

	public void setCredentials(TurnCredentials credentials){ this.credentials = credentials;}
}
