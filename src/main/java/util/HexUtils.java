/*
 * Converts bytes to lower-case hex, the high nibble first.
 */
package util;

/**
 * Bytes as lower-case hex, two characters a byte.
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits the shift copies in: byte -1 shifted right by 4 stays
            // -1, masked to 15, so 0xff becomes "ff".
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
