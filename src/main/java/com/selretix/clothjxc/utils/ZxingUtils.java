/*
 * Encodes text as a square QR code bitmap, using ZXing's writer and the journeyapps encoder.
 */
package com.selretix.clothjxc.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * QR codes as bitmaps.
 */
public class ZxingUtils {
    /**
     * A size × size QR code of the content, as a mutable bitmap (callers draw on it); null if the
     * content cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int size) {
        try {
            // Only WriterException is turned into null; any other exception from encoding
            // propagates to the caller. The bitmap's size follows the encoded matrix.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            return new BarcodeEncoder().createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
