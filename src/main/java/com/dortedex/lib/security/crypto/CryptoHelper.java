/*
 * Provides random bytes from one shared generator, lower case hex SHA-256 hashes of text with a
 * salt, and text encryption through a chosen EncryptionStrategy. encrypt turns the text into UTF-8
 * bytes, lets the strategy encrypt them and keeps the result as single-line Base64; decrypt
 * reverses those steps in the opposite order.
 */
package com.dortedex.lib.security.crypto;

import android.util.Base64;

import com.dortedex.lib.security.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random bytes, salted hashes, and text encryption through an {@link EncryptionStrategy} (the
 * encrypted bytes are kept as Base64 text).
 */
public final class CryptoHelper {
    /**
     * Shared by every pseudoRandom call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoHelper() {}

    /**
     * A length of zero gives an empty array, and a negative length throws
     * NegativeArraySizeException.
     */
    public static byte[] pseudoRandom(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * @return the SHA-256 of the UTF-8 bytes of {@code value} followed by {@code salt}, as lower
     * case hex
     */
    public static String hash(String value, byte[] salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The value is hashed before the salt, so hash("a", {1}) digests 0x61 then 0x01; the
            // result is always 64 hex characters (32 bytes, two digits each).
            digest.update(value.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            return ByteUtils.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(EncryptionStrategy strategy, String data) {
        try {
            // A strategy failure becomes unchecked here, while decrypt passes its checked
            // exceptions on to the caller.
            byte[] encrypted = strategy.encrypt(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line; decrypt must decode with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (EncryptionNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(EncryptionStrategy strategy, String encryptedData)
            throws EncryptionNotSupportedException, InvalidEncryptedDataException {
        byte[] encrypted;
        try {
            // Bad Base64 is reported like damaged cipher text, so callers handle a single
            // exception type.
            encrypted = Base64.decode(encryptedData, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new InvalidEncryptedDataException("Stored data is not Base64", e);
        }
        return new String(strategy.decrypt(encrypted), StandardCharsets.UTF_8);
    }
}
