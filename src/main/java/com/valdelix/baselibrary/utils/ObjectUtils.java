/*
 * Converts between bytes and lowercase hex text, reads a little-endian short and tests strings,
 * collections and arrays for emptiness.
 */
package com.valdelix.baselibrary.utils;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * 字节/十六进制转换与判空
 */
public class ObjectUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 小写、无分隔符，如 {0x5A, 0x60} -> "5a60"
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension, e.g. 0xA5 is -91, and (-91 >> 4) &
            // 0x0f = 10 gives 'a'.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // An odd-length string's last character is ignored; a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        // Any other non-null object, such as a number, counts as not empty.
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    /**
     * 两字节小端有符号，如 {0xFE, 0xFF} -> -2
     */
    public static short byte2ToShort2(byte[] b) {
        // The unmasked high byte carries the sign, e.g. {0x34, 0x12} gives 0x1234.
        return (short) ((b[0] & 0xff) | (b[1] << 8));
    }
}
