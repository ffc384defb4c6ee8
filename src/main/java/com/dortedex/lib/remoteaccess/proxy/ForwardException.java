package com.dortedex.lib.remoteaccess.proxy;

/** Thrown when forwarding between the app and the device fails or a stream ends. */
public class ForwardException extends Exception {
    public ForwardException(String message) {
        super(message);
    }
}
