/*
 * Checks MAC and dotted IPv4 text and copies the parsed bytes into a caller-supplied array only on
 * success. Callers also use it purely as a validity check by passing a throwaway array.
 */
package com.prideza.sdk2;

/**
 * 解析 MAC 地址和 IPv4 地址
 */
public class AddressParser {

    /**
     * "AA:BB:CC:DD:EE:FF"（也可用 - 分隔）写入 out 的 6 个字节
     */
    public static boolean parseMac(String mac, byte[] out) {
        if (mac == null) return false;
        // ':' and '-' may even be mixed, and each part may be one or two hex digits, so
        // "a:b:c:d:e:f" is accepted.
        String[] parts = mac.trim().split("[:-]");
        if (parts.length != 6) return false;
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            if (!parts[i].matches("[0-9a-fA-F]{1,2}")) return false;
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // Bytes are staged in a local array, so out is left untouched whenever any part fails.
        System.arraycopy(bytes, 0, out, 0, 6);
        return true;
    }

    /**
     * "192.168.1.10" 写入 out 的 4 个字节
     */
    public static boolean parseIp(String ip, byte[] out) {
        if (ip == null) return false;
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
        // rejected.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) return false;
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Leading zeros pass ("010" reads as decimal 10). Values up to 255 are cast to a
            // signed byte, so 200 is stored as -56.
            if (!parts[i].matches("\\d{1,3}")) return false;
            int value = Integer.parseInt(parts[i]);
            if (value > 255) return false;
            bytes[i] = (byte) value;
        }
        System.arraycopy(bytes, 0, out, 0, 4);
        return true;
    }
}
