// Stand-in for com.google.zxing.client.android.encode.QuickEANEncoder (a helper apps keep beside
// zxing's Android code), called by shortened names: a(code) a one-dimensional barcode bitmap
// (EAN-13 for 13 digits with a valid check digit, else Code 128); c(path, w, h, keepRatio) an image
// file scaled to w x h; d(text, w, h, center, paint) text drawn on a white w x h bitmap; e(path)
// whether that file decodes as an image.
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public final class QuickEANEncoder {

    private static final int BARCODE_HEIGHT = 80;

    private QuickEANEncoder() {
    }

    public static Bitmap a(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        BarcodeFormat format = isEan13(code) ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, QuickQRcodeEncoder.MAX_WIDTH, BARCODE_HEIGHT, hints);
            return QRCodeEncoder.toBitmap(matrix);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    static boolean isEan13(String code) {
        if (code.length() != 13) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * (i % 2 == 0 ? 1 : 3);
        }
        char last = code.charAt(12);
        return last >= '0' && last <= '9' && (10 - sum % 10) % 10 == last - '0';
    }

    public static Bitmap c(String path, int width, int height, boolean keepRatio) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int w = width;
        int h = height;
        if (keepRatio && source.getWidth() > 0 && source.getHeight() > 0) {
            float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
            w = Math.max(1, Math.round(source.getWidth() * scale));
            h = Math.max(1, Math.round(source.getHeight() * scale));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    public static Bitmap d(String text, int width, int height, boolean center, TextPaint paint) {
        if (text == null || width <= 0 || height <= 0) {
            return null;
        }
        TextPaint textPaint = paint != null ? paint : new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(center ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL)
                .build();
        canvas.save();
        if (center) {
            canvas.translate(0, Math.max(0, (height - layout.getHeight()) / 2f));
        }
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    public static boolean e(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
