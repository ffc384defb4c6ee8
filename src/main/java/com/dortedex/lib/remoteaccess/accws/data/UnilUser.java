package com.dortedex.lib.remoteaccess.accws.data;

/** The user that the cloud web service created for a device. */
public class UnilUser {
    private final int unilId;
    private final String username;

    public UnilUser(int unilId, String username) {
        this.unilId = unilId;
        this.username = username;
    }

    public int getUnilId() {
        return unilId;
    }

    public String getUsername() {
        return username;
    }
}
