/*
 * Renders text as a QR code bitmap with ZXing and rescales bitmaps with a Matrix.
 */
package com.selretix.clothjxc.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QRCode {
    public  static Bitmap getQRCode (String content) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            // Encodes at 1200 by 1200 pixels. A WriterException is printed and leaves bitmap null.
            BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE,
                    1200, 1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // 创建二维码位图
            bitmap = barcodeEncoder.createBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null when encoding failed, so callers must check the result before use.
        return bitmap;
    }

    public static Bitmap alterSizeBitmap(Bitmap bitmap, int width, int height) {
        // Scale factors are target size over source size: a 1200-pixel-wide bitmap resized to 300
        // gets 0.25. Different width and height ratios stretch the image, and the source bitmap
        // must not be null.
        float widthSize = (float) width / bitmap.getWidth();
        float heightSize = (float) height / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(widthSize, heightSize);
        // The final true enables filtering, which smooths the scaled pixels.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }




}
