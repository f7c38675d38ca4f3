/*
 * Compresses a whole byte array in one call at the best compression level and returns the zlib
 * stream.
 */
package com.prideza.sdk2;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib 压缩（TSPL BITMAP 压缩模式的数据）
 */
public class ZlibCompressor {
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        // The capacity is only a starting size and the stream grows as needed. deflate is called
        // until the deflater is finished, and end() then frees its native memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 4 + 64);
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            out.write(buffer, 0, count);
        }
        deflater.end();
        return out.toByteArray();
    }
}
