package com.dortedex.lib.security.crypto;

/**
 * Thrown when a strategy can't encrypt or decrypt on this device, e.g. without its key.
 */
public class EncryptionNotSupportedException extends Exception {
    public EncryptionNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
