package com.dortedex.lib.security.crypto;

/**
 * Stores the data as it is; the fallback where no key is available.
 */
public class PlainTextEncryptionStrategy implements EncryptionStrategy {
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return data;
    }
}
