/*
 * Builds ZPL Z64 text: the bytes are compressed with ZlibCompressor, Base64-encoded without line
 * breaks, and followed by a CRC-16. Any exception on the way yields null.
 */
package com.prideza.sdk2;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * ZPL 图形数据的 Z64 压缩：":Z64:" + Base64(zlib 数据) + ":" + CRC（4 位十六进制）
 */
public class Compressor {
    /**
     * @return 压缩后的文本，失败时为 null
     */
    public static String compress(byte[] data) {
        try {
            String encoded = Base64.encodeToString(ZlibCompressor.compress(data), Base64.NO_WRAP);
            // The CRC covers the Base64 characters, not the raw data, and is printed as four
            // upper-case hex digits, so 0x0A3F becomes "0A3F".
            return ":Z64:" + encoded + ":" + String.format(Locale.US, "%04X", crc16(encoded.getBytes(Charset.forName("US-ASCII"))));
        } catch (Exception e) {
            Logger.error("Compressor", e);
            return null;
        }
    }

    /**
     * CRC-16/CCITT（多项式 0x1021，初值 0）
     */
    private static int crc16(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Processes bits MSB first, shifting left and XORing 0x1021 when bit 15 was set.
                // Bits pushed above 16 are dropped by the final mask.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
