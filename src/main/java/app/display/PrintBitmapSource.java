/*
 * Declares an abstract, stateless contract for obtaining bitmaps by media URL, either raw, scaled
 * by offsets, fitted to a width or height, or drawn as text with a TextPaint. It also defines
 * maximum dimensions and an existence check, all left to subclasses.
 */
package app.display;

import android.graphics.Bitmap;
import android.text.TextPaint;

public abstract class PrintBitmapSource {

    public abstract Bitmap getBitmap(String mediaUrl);

    public abstract Bitmap getScaledBitmap(String mediaUrl, int offseth, int offsetv, boolean startPlayIfNeed);
    // 按指定宽度获取图片
    public abstract Bitmap getBitmapByWidth(String mediaUrl, int width);
    // 按指定高度获取图片
    public abstract Bitmap getBitmapByHeight(String mediaUrl, int height);

    public abstract Bitmap getTextBitmap(String mediaUrl, int offseth, int offsetv, boolean startPlayIfNeed, TextPaint textPaint);

    // 获取图片的最大宽度
    public abstract int getMaxWidth();

    // 获取图片的最大高度
    public abstract int getMaxHeight();

    // 验证图片是否存在
    public abstract boolean hasBitmap(String mediaUrl);
}
