package com.dortedex.lib.security.crypto;

/**
 * One way of turning stored bytes into protected bytes and back.
 */
public interface EncryptionStrategy {
    /**
     * @return whether this strategy can be used on this device with what it was given
     */
    boolean isSupported();

    byte[] encrypt(byte[] data) throws EncryptionNotSupportedException;

    byte[] decrypt(byte[] data) throws EncryptionNotSupportedException, InvalidEncryptedDataException;
}
