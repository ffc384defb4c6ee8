package com.dortedex.lib.security.crypto;

/**
 * Thrown when stored data can't be decrypted, e.g. it was written with another key or is damaged.
 */
public class InvalidEncryptedDataException extends Exception {
    public InvalidEncryptedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
