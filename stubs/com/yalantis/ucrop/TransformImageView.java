// Stand-in for com.yalantis.ucrop TransformImageView (uCrop, an AAR): an ImageView that loads a
// bitmap from a Uri and keeps a rotation and scale, and tells its TransformImageListener when the
// image has loaded or failed to load and when the scale or angle changes.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    protected Bitmap sourceBitmap;
    protected Uri imageInputUri;
    protected Uri imageOutputUri;
    protected float currentAngle;
    protected float currentScale = 1f;
    protected TransformImageListener transformImageListener;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        imageInputUri = imageUri;
        imageOutputUri = outputUri;
        // This decodes the whole image on the calling thread at full size. On failure it both
        // calls onLoadFailure and rethrows. uCrop instead decodes in the background with
        // downsampling and reports failure only through the listener.
        try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode " + imageUri);
            }
            sourceBitmap = bitmap;
            currentAngle = 0f;
            currentScale = 1f;
            showTransformed();
            if (transformImageListener != null) {
                transformImageListener.onLoadComplete();
            }
        } catch (IOException | RuntimeException e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
            throw e;
        }
    }

    public Uri getImageInputUri() {
        return imageInputUri;
    }

    public Uri getImageOutputUri() {
        return imageOutputUri;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void postRotate(float deltaAngle) {
        // This stub rebuilds a rotated bitmap instead of turning an image matrix, and keeps the
        // angle in 0..360 (e.g. 0 + -90 gives (-90 + 360) % 360 = 270). uCrop's postRotate takes a
        // pivot and keeps no such range.
        currentAngle = ((currentAngle + deltaAngle) % 360f + 360f) % 360f;
        showTransformed();
        if (transformImageListener != null) {
            transformImageListener.onRotate(currentAngle);
        }
    }

    public void postScale(float deltaScale) {
        currentScale = Math.max(0.1f, currentScale * deltaScale);
        // This scales the whole view around its centre, floored at 0.1. uCrop's postScale takes a
        // pivot point and changes only the image matrix.
        setScaleX(currentScale);
        setScaleY(currentScale);
        if (transformImageListener != null) {
            transformImageListener.onScale(currentScale);
        }
    }

    /** The source bitmap turned by the current angle. */
    protected Bitmap transformedBitmap() {
        if (sourceBitmap == null) {
            return null;
        }
        if (currentAngle == 0f) {
            return sourceBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(currentAngle);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    }

    protected void showTransformed() {
        setImageBitmap(transformedBitmap());
    }

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onScale(float currentScale);

        void onRotate(float currentAngle);
    }
}
