// Stand-in for com.google.zxing.client.android.encode.QuickQRcodeEncoder (a helper apps keep beside
// zxing's Android code), called by shortened names: a(text, width) a QR code bitmap of that width;
// b() / c() the largest bitmap width / height a receipt takes (384 dots, a 58 mm printer line).
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public final class QuickQRcodeEncoder {

    static final int MAX_WIDTH = 384;
    static final int MAX_HEIGHT = 384;

    private QuickQRcodeEncoder() {
    }

    public static Bitmap a(String text, int width) {
        if (text == null || text.isEmpty() || width <= 0) {
            return null;
        }
        try {
            return new QRCodeEncoder(text, width, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.L, 0).encodeAsBitmap();
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static int b() {
        return MAX_WIDTH;
    }

    public static int c() {
        return MAX_HEIGHT;
    }
}
