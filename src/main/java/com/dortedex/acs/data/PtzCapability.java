/*
 * Holds a string id together with a single flag saying whether PTZ is available for it.
 */
package com.dortedex.acs.data;

public class PtzCapability {
    private final String id;
    private final boolean hasPtz;

    public PtzCapability(String id, boolean hasPtz) {
        this.id = id;
        this.hasPtz = hasPtz;
    }

    public String getId() {
        return id;
    }

    public boolean hasPtz() {
        return hasPtz;
    }
}
