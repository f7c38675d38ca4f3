/*
 * Wraps a caller-owned mutable bitmap in a Canvas and clears it to white once at construction.
 * Images and black text are then drawn straight into that same bitmap, which getDrawBitmap
 * returns.
 */
package com.prideza.sdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 在位图上画图片和文字（黑色），用来拼出要打印的图片。创建时先把位图涂成白色。
 */
public class BitmapCanvas {
    private final Bitmap bitmap;
    private final Canvas canvas;

    public BitmapCanvas(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    public Bitmap getDrawBitmap() {
        return bitmap;
    }

    /**
     * 在 (x, y) 处（左上角）画一张图片
     */
    public void drawImage(int x, int y, Bitmap image) {
        canvas.drawBitmap(image, x, y, null);
    }

    /**
     * 画一行文字，y 为基线
     */
    public void drawText(int x, int y, String text, int size) {
        drawText(x, y, text, size, Typeface.DEFAULT, 0, 0, 0);
    }

    /**
     * 画文字，y 为第一行的基线；一行宽度超过 maxLineWidth（大于 0 时）就换行
     *
     * @param letterSpace 字间距（点）
     * @param lineSpace   行间距（点）
     */
    public void drawText(int x, int y, String text, int size, Typeface typeface, int maxLineWidth, int letterSpace, int lineSpace) {
        if (text == null) return;
        Paint paint = new Paint();
        // With anti-aliasing off, glyph pixels are either fully black or left untouched, with no
        // grey edges.
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full glyph height; lineSpace is added on
        // top as the advance between baselines.
        float lineHeight = metrics.descent - metrics.ascent + lineSpace;
        float left = x;
        float baseline = y;
        // Steps by code point, so a surrogate pair is measured and drawn as one character.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            float w = paint.measureText(ch);
            // Wraps only when the line already holds a character (left > x), so a character wider
            // than maxLineWidth is still drawn on its own line. For example, x 10, max 100, left
            // 95 and w 20 give 105 > 100, which starts a new line.
            if (maxLineWidth > 0 && left > x && left + w - x > maxLineWidth) {
                left = x;
                baseline += lineHeight;
            }
            canvas.drawText(ch, left, baseline, paint);
            // letterSpace follows every character, and the next wrap test counts these gaps
            // through left.
            left += w + letterSpace;
            i += Character.charCount(cp);
        }
    }
}
