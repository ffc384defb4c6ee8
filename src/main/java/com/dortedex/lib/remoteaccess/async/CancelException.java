package com.dortedex.lib.remoteaccess.async;

/** Thrown when a task notices that it has been cancelled. */
public class CancelException extends Exception {
    public CancelException() {
        super("The task was cancelled");
    }
}
