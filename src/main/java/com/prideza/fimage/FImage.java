/*
 * Turns any bitmap into a same-size, pure black-and-white ARGB_8888 bitmap. Each pixel's
 * alpha-weighted luminance is stretched over the [black, white] window into 0–1 and then cut at
 * 0.5. With dithering on, each pixel's rounding error is spread to neighbours not yet visited, in
 * row-major order.
 */
package com.prideza.fimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片二值化：结果为同样大小的纯黑白图片
 */
public class FImage {

    /**
     * 亮度先从 [black, white]（0-1）拉伸到 0-1，再以 0.5 为界分为黑白。
     *
     * @param black  视为全黑的亮度
     * @param white  视为全白的亮度
     * @param dither true 时用 Floyd-Steinberg 误差扩散，false 时直接取阈值
     */
    public static Bitmap threshold(Bitmap bitmap, float black, float white, boolean dither) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A zero-width window would divide by zero, so the divisor falls back to 1. For example,
        // black 0.3 and white 0.7 give a range of 0.4, so luminance 0.5 maps to (0.5 - 0.3) / 0.4
        // = 0.5.
        float range = white - black == 0 ? 1 : white - black;
        float[] level = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float alpha = Color.alpha(c) / 255f;
            // 透明部分当作白色
            float luminance = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
            // Blends toward white by transparency, so a fully transparent pixel (alpha 0) ends at
            // 1 whatever its colour.
            luminance = luminance * alpha + (1 - alpha);
            level[i] = Math.min(1f, Math.max(0f, (luminance - black) / range));
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                float old = level[i];
                // Errors pushed in from earlier pixels can move a level outside 0–1, but the 0.5
                // cut still decides the colour.
                float value = old < 0.5f ? 0f : 1f;
                pixels[i] = value == 0f ? Color.BLACK : Color.WHITE;
                if (!dither) continue;
                float error = old - value;
                // The weights 7, 3, 5 and 1 sum to 16, so the whole error goes right and below
                // unless an edge drops a share. For example, level 0.6 becomes white with error
                // -0.4, which takes 0.175 off the right neighbour.
                if (x + 1 < width) level[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) level[i + width - 1] += error * 3 / 16;
                    level[i + width] += error * 5 / 16;
                    if (x + 1 < width) level[i + width + 1] += error / 16;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
