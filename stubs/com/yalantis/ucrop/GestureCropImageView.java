// Stand-in for com.yalantis.ucrop GestureCropImageView (uCrop, an AAR): crops the loaded image,
// turned by its rotation, to the largest centred area of the target aspect ratio, scaled down to
// the maximum result size, and writes it to the output Uri (cropAndSaveImage).
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.OutputStream;

import crop.CropCallback;
import crop.CropResultCallback;

public class GestureCropImageView extends TransformImageView {

    private float targetAspectRatio;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;

    public GestureCropImageView(Context context) {
        super(context);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    /** The whole image always lies within the crop area here: nothing to move back. */
    public void setImageToWrapCropBounds() {
        showTransformed();
    }

    /** Crops and writes the result; returns {offsetX, offsetY, width, height}. */
    private int[] cropAndWrite(Bitmap.CompressFormat format, int quality) throws IOException {
        Bitmap image = transformedBitmap();
        if (image == null) {
            throw new IllegalStateException("no image loaded");
        }
        if (imageOutputUri == null) {
            throw new IllegalStateException("no output Uri");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int cropW = width;
        int cropH = height;
        // In uCrop, the crop frame the user moves and zooms decides the area. Here only the ratio
        // decides it: a 4000x3000 image with ratio 1 gives cropW 3000 and cropH 3000, so offsetX
        // is 500 and offsetY is 0.
        if (targetAspectRatio > 0) {
            if (width / (float) height > targetAspectRatio) {
                cropW = Math.round(height * targetAspectRatio);
            } else {
                cropH = Math.round(width / targetAspectRatio);
            }
        }
        cropW = Math.max(1, Math.min(cropW, width));
        cropH = Math.max(1, Math.min(cropH, height));
        int offsetX = (width - cropW) / 2;
        int offsetY = (height - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(image, offsetX, offsetY, cropW, cropH);
        float scale = 1f;
        if (maxResultImageSizeX > 0 && cropW > maxResultImageSizeX) {
            scale = Math.min(scale, maxResultImageSizeX / (float) cropW);
        }
        if (maxResultImageSizeY > 0 && cropH > maxResultImageSizeY) {
            scale = Math.min(scale, maxResultImageSizeY / (float) cropH);
        }
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)),
                    Math.max(1, Math.round(cropH * scale)), true);
        }
        try (OutputStream out = getContext().getContentResolver().openOutputStream(imageOutputUri)) {
            if (out == null) {
                throw new IOException("cannot write " + imageOutputUri);
            }
            cropped.compress(format, quality, out);
        }
        return new int[]{offsetX, offsetY, cropped.getWidth(), cropped.getHeight()};
    }

    private void cropInBackground(final Bitmap.CompressFormat format, final int quality, final Result result) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int[] r = cropAndWrite(format, quality);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result.done(imageOutputUri, r);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result.failed(e);
                        }
                    });
                }
            }
        }, "ucrop-crop").start();
    }

    private interface Result {
        void done(Uri uri, int[] r);

        void failed(Throwable t);
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, final CropCallback callback) {
        cropInBackground(format, quality, new Result() {
            @Override
            public void done(Uri uri, int[] r) {
                callback.onCropped(uri, r[0], r[1], r[2], r[3]);
            }

            @Override
            public void failed(Throwable t) {
                callback.onCropFailure(t);
            }
        });
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, final CropResultCallback callback) {
        cropInBackground(format, quality, new Result() {
            @Override
            public void done(Uri uri, int[] r) {
                callback.onCropped(uri, r[0], r[1], r[2], r[3]);
            }

            @Override
            public void failed(Throwable t) {
                callback.onCropFailed(t);
            }
        });
    }
}
