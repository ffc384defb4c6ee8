package com.dortedex.lib.remoteaccess.turn;

/**
 * The long-term credentials of a TURN allocation: the user and password handed out with the TURN
 * credentials, and the realm and nonce that the relay sent back on the first, unauthenticated
 * allocate request. Every later request is signed with them.
 */
public class IntegrityData {
    private final String username;
    private final String password;
    private final byte[] realm;
    private final byte[] nonce;

    public IntegrityData(String username, String password, byte[] realm, byte[] nonce) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.nonce = nonce;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public byte[] getRealm() {
        return realm;
    }

    public byte[] getNonce() {
        return nonce;
    }
}
