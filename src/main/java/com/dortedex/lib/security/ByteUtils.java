package com.dortedex.lib.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers for byte arrays: joining them and rendering them as hexadecimal text.
 */
public final class ByteUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteUtils() {}

    /**
     * @return a new array holding {@code array} followed by {@code toAdd}
     */
    public static byte[] addToArray(byte[] array, byte[] toAdd) {
        byte[] result = new byte[array.length + toAdd.length];
        System.arraycopy(array, 0, result, 0, array.length);
        System.arraycopy(toAdd, 0, result, array.length, toAdd.length);
        return result;
    }

    /**
     * @return all arrays joined in the given order
     */
    public static byte[] appendByteArrays(byte[]... arrays) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            output.write(array);
        }
        return output.toByteArray();
    }

    /**
     * Lower case hex, two digits a byte, e.g. {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[unsigned(bytes[i]) >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Upper case hex, two digits a byte, e.g. {0x0a, (byte) 0xff} gives "0AFF".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return toHex(bytes).toUpperCase(Locale.ROOT);
    }

    /**
     * @return the byte read as an unsigned value, 0 to 255
     */
    public static int unsigned(byte b) {
        return b & 0xff;
    }
}
