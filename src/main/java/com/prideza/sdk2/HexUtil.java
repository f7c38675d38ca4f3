/*
 * Renders bytes as text with two hex characters per byte, high nibble first.
 */
package com.prideza.sdk2;

/**
 * 字节转十六进制文本，每字节两个字符
 */
public class HexUtil {
    public static String encode(byte[] data, boolean lowerCase) {
        String digits = lowerCase ? "0123456789abcdef" : "0123456789ABCDEF";
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0x0F undoes sign extension, so byte -1 gives "ff" or "FF".
            builder.append(digits.charAt((b >> 4) & 0x0F)).append(digits.charAt(b & 0x0F));
        }
        return builder.toString();
    }
}
