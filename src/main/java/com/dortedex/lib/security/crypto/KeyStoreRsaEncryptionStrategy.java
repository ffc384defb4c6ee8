/*
 * Encrypts bytes with the public key of an RSA key pair and decrypts them with its private key, as
 * one block with PKCS#1 v1.5 padding. A failure to get or set up the cipher becomes
 * EncryptionNotSupportedException. A failure of the decryption itself means the data does not fit
 * the key, and it becomes InvalidEncryptedDataException.
 */
package com.dortedex.lib.security.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA with a key pair (e.g. one held in the Android keystore): encrypts with the public key and
 * decrypts with the private key. Suits short values only, such as passwords and tokens.
 */
public class KeyStoreRsaEncryptionStrategy implements EncryptionStrategy {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final KeyPair keyPair;

    public KeyStoreRsaEncryptionStrategy(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    @Override
    public boolean isSupported() {
        // With a null pair, encrypt and decrypt hit a NullPointerException in init, which the
        // RuntimeException catch turns into EncryptionNotSupportedException.
        return keyPair != null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws EncryptionNotSupportedException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            // Data must fit in one block: a 2048-bit key takes at most 256 − 11 = 245 bytes, and
            // longer input throws here.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptionNotSupportedException("RSA encryption failed", e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws EncryptionNotSupportedException, InvalidEncryptedDataException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptionNotSupportedException("RSA decryption not available", e);
        }
        // Kept apart from the set-up try so that a missing key and bad data are told apart.
        try {
            return cipher.doFinal(data);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new InvalidEncryptedDataException("Encrypted data could not be decrypted", e);
        }
    }
}
