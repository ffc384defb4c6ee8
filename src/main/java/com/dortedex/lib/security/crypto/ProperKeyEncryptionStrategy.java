/*
 * Encrypts with AES in CBC mode with PKCS#7 padding, lets the cipher pick the IV, and writes that
 * IV before the cipher text. decrypt reads the first 16 bytes back as the IV and decrypts the
 * rest. Failures to build or set up the cipher become EncryptionNotSupportedException, and
 * failures of the decryption itself become InvalidEncryptedDataException.
 */
package com.dortedex.lib.security.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES/CBC with a secret key (e.g. one from the Android keystore). The cipher picks a random IV on
 * each encryption; the IV is stored in front of the cipher text.
 */
public class ProperKeyEncryptionStrategy implements EncryptionStrategy {
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    /**
     * This is the AES block size, which is also the length of the IV that encrypt writes.
     */
    private static final int IV_LENGTH = 16;

    private final SecretKey secretKey;

    public ProperKeyEncryptionStrategy(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public boolean isSupported() {
        return secretKey != null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws EncryptionNotSupportedException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // This is read after init in ENCRYPT_MODE with no IV given, when the cipher has
            // generated a random one.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(data);
            // For 5 bytes of data, padding gives 16 bytes of cipher text, so the result is 32
            // bytes with the IV at positions 0 to 15.
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptionNotSupportedException("AES encryption failed", e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws EncryptionNotSupportedException, InvalidEncryptedDataException {
        // At least one block of cipher text must follow the IV.
        if (data.length <= IV_LENGTH) {
            throw new InvalidEncryptedDataException("Encrypted data too short", null);
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptionNotSupportedException("AES decryption not available", e);
        }
        try {
            // Only the bytes after the IV are decrypted; a wrong key or damaged data usually fails
            // the padding check here.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new InvalidEncryptedDataException("Encrypted data could not be decrypted", e);
        }
    }
}
