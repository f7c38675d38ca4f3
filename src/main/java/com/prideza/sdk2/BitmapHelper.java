/*
 * Prepares bitmaps for printers by resizing the canvas, scaling the image, cutting it into row
 * strips and packing it into 1-bit rows. All packing goes through pack. pack first forces the
 * image to pure black and white with FImage.threshold over the full 0–1 range, then sets one bit
 * per dot, where the caller chooses whether a set bit means black or white.
 */
package com.prideza.sdk2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.prideza.fimage.FImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 位图的缩放、切分和转成打印机点阵数据
 */
public class BitmapHelper {

    /**
     * 改变画布大小（不缩放），新增的部分为白色
     *
     * @param center true 时原图居中，否则靠左上角
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean center) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // Halving the size difference as a float can give half-pixel offsets, for example (100 -
        // 81) / 2 = 9.5. A source larger than the new size gets negative offsets and is cropped on
        // both sides.
        float left = center ? (width - bitmap.getWidth()) / 2f : 0;
        float top = center ? (height - bitmap.getHeight()) / 2f : 0;
        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    /**
     * 按比例缩放
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        // For example, 200x150 at 0.5 gives 100x75. Rounding can yield 0, which the overload below
        // raises to 1.
        return scale(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // When the size already matches, the same instance is returned rather than a new bitmap.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        // Filtering is on, and each side is clamped to at least 1 because createScaledBitmap
        // rejects zero sizes.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * 按行切成多张，每张最多 maxRows 行
     */
    public static List<Bitmap> split(Bitmap bitmap, int maxRows) {
        List<Bitmap> list = new ArrayList<>();
        // A maxRows of 0 or less becomes 1, so the loop always advances.
        int rows = Math.max(1, maxRows);
        for (int y = 0; y < bitmap.getHeight(); y += rows) {
            // The last strip takes whatever rows remain; for example, height 600 split by 256
            // gives strips of 256, 256 and 88 rows.
            list.add(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), Math.min(rows, bitmap.getHeight() - y)));
        }
        return list;
    }

    /**
     * ESC/POS、ZPL 用的点阵：按行，每字节 8 点，高位在左，1 为黑点
     *
     * @param dither true 时先做误差扩散二值化
     */
    public static byte[] toBytes(Bitmap bitmap, boolean dither) {
        return pack(bitmap, dither, true);
    }

    /**
     * TSPL BITMAP 数据（压缩前）：按行，每字节 8 点，高位在左，0 为黑点
     */
    public static byte[] toBitmapData(Bitmap bitmap, boolean dither) {
        return pack(bitmap, dither, false);
    }

    /**
     * 按行的点阵数据
     *
     * @param blackIsOne true 时 1 为黑点（ESC/POS），false 时 0 为黑点（TSPL）
     */
    public static byte[] toRasterData(Bitmap bitmap, boolean dither, boolean blackIsOne) {
        return pack(bitmap, dither, blackIsOne);
    }

    private static byte[] pack(Bitmap bitmap, boolean dither, boolean blackIsOne) {
        // threshold writes only Color.BLACK or Color.WHITE, so the equality test below is exact.
        Bitmap bw = FImage.threshold(bitmap, 0f, 1f, dither);
        int width = bw.getWidth();
        int height = bw.getHeight();
        // Rounds each row up to whole bytes; for example, width 10 needs 2 bytes per row, with the
        // last 6 bits as padding.
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bw.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] out = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x++) {
                // 补齐到整字节的部分按白色处理
                boolean black = x < width && pixels[y * width + x] == Color.BLACK;
                if (black == blackIsOne) {
                    // Bit 7 is the leftmost dot of each byte, so x 10 sets 0x20 in the row's
                    // second byte. With blackIsOne false, the white dots, padding included, are
                    // the set bits.
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
