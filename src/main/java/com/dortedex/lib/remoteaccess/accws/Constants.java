package com.dortedex.lib.remoteaccess.accws;

public final class Constants {
    /** The line break between the lines of a PEM text. */
    public static final byte[] NEW_LINE_BYTES = "\n".getBytes();

    private Constants() {
    }
}
