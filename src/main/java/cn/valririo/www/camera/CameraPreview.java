/*
 * Shows the camera preview and sets the camera up each time its surface is created. On
 * surfaceCreated it opens the camera and turns the preview to match the display rotation. It then
 * picks preview and picture sizes from the sets closest to a fixed 3:4 ratio, starts the preview
 * and runs one autofocus. The camera field opened there is shared with the focus, flash and
 * surfaceChanged methods, and surfaceDestroyed releases it. resume and pause re-register the
 * holder callback and start or stop the CameraController.
 */
package cn.valririo.www.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.camera.CameraSize;
import app.camera.RatioSetCache;

import cn.valririo.www.camera.model.AspectRatio;

import hardware.CameraManager;

import java.io.IOException;
import java.util.SortedSet;

/**
 * 预览
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static String LOG_TAG = CameraPreview.class.getCanonicalName();

    /**
     * Opened in surfaceCreated and set back to null by releaseCamera; takePhoto, both
     * takePhotoWithCallback overloads and toggleFlash do nothing while it is null.
     */
    private Camera camera;
    private CameraController controller;
    private Context context;//获得上下文
    private SurfaceHolder holder;//获取holder
    /**
     * Read once in init from the default display and not refreshed afterwards, so later rotations
     * of the display are not seen here.
     */
    private int displayRotation;
    private boolean previewStarted;
    /**
     * Fixed to 3:4 in init; used to pick which ratio group of supported sizes to choose from.
     */
    private AspectRatio aspectRatio;
    /**
     * Both caches are cleared and refilled on every surfaceCreated, with each size stored
     * portrait-style (width is the shorter side).
     */
    private final RatioSetCache previewSizes = new RatioSetCache();
    private final RatioSetCache pictureSizes = new RatioSetCache();


    public CameraPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * True only for the two quarter-turn rotations, where the view's width and height run across
     * the camera's axes.
     */
    private boolean isSwappedRotation(int displayRotation) {
        return displayRotation == android.view.Surface.ROTATION_90 ||
                displayRotation == android.view.Surface.ROTATION_270;
    }

    /**
     * 根据SurfaceView的尺寸，选择相机预览的最优尺寸
     */
    private CameraSize chooseOptimalSize(SortedSet<CameraSize> sizes) {
        // 取SurfaceView预览地址长宽
        int desiredWidth = getWidth();
        int desiredHeight = getHeight();
        // Stored sizes keep the shorter side as width, so in a 90/270 rotation a landscape view of
        // 1920x1080 is swapped to 1080x1920 before being compared.
        boolean swappedDimensions = isSwappedRotation(displayRotation);

        if (swappedDimensions) {
            int tmp = desiredHeight;
            desiredHeight = desiredWidth;
            desiredWidth = tmp;
        }
        //遍历支持的排序预览尺寸，由小到大遍历
        CameraSize cSize = new CameraSize(desiredWidth, desiredHeight);
        // Walks the set in its order and returns the first size at least as large as the view on
        // both axes; e.g. wanting 1080x1920 from {720x1280, 1080x1920, 1440x2560} gives 1080x1920.
        if (sizes != null && !sizes.isEmpty()) {
            for (CameraSize size : sizes) {
                //选择第一个宽高都不小于预览区域的尺寸
                if (desiredWidth <= size.getWidth() && desiredHeight <= size.getHeight()) {
                    return size;
                }
            }
            //没有足够大的尺寸时取最大的
            return sizes.last();
        }
        // With a null or empty set, the view's own (possibly swapped) dimensions are returned
        // instead of a camera-reported size.
        return cSize;
    }

    /**
     * The context is cast to Activity to read the display rotation, so this view must be created
     * with an Activity context or init throws ClassCastException.
     */
    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controller = CameraController.getInstance(context.getApplicationContext());
        WindowManager windowManager = ((Activity) this.context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        displayRotation = display.getRotation();
        aspectRatio = AspectRatio.of(3, 4);
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation of
     * camera 0. An unrecognised rotation value counts as 0 degrees.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int degrees = 0;
        Camera.getCameraInfo(0, cameraInfo);

        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Rounds to the nearest multiple of 90; the four switch values are already multiples, so
        // they pass through unchanged.
        degrees = (degrees + 45) / 90 * 90;
        int displayOrientation = 0;

        // The front camera is mirrored, so its angle is inverted after adding the display rotation.
        // For example, front 270 with display 90 gives 0, and back 90 with display 90 gives 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            // Example for the front camera: sensor 270 with display 0 gives (270+0)%360 = 270,
            // then (360-270)%360 = 90.
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // Example for the back camera: sensor 90 with display 270 gives (90-270+360)%360 =
            // 180; adding 360 keeps the result non-negative.
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return displayOrientation;
    }

    /**
     * Requires a non-null camera. The preview callback is cleared before stopping and releasing,
     * and the field is nulled so the null checks elsewhere treat the camera as closed.
     */
    private void releaseCamera() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * 注册holder
     */
    public void registerHolderCallback() {
        // Needed after surfaceDestroyed removes the callback; without it a newly created surface
        // would not reopen the camera.
        if (holder != null) {
            holder.addCallback(this);
        }
    }

    /**
     * 自动对焦
     */
    public void takePhoto() {
        // Only starts an autofocus; no picture is taken. A failing autoFocus call, such as one
        // made while no preview is running, is logged at debug level and swallowed.
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
                Log.d(LOG_TAG, "takePhoto " + e);
            }
        }
    }

    /**
     * 带回调的自动对焦
     *
     * @param callback 回调
     */
    public void takePhotoWithCallback(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            try {
                camera.autoFocus(callback);
            } catch (Exception e) {
                Log.d(LOG_TAG, "takePhoto " + e);
            }
        }
    }

    /** Told when a focus started by a tap has finished. */
    public interface FocusCallback {
        void onFocusFinished();
    }

    /** Focuses, then tells the callback (successful or not). */
    public void takePhotoWithCallback(final FocusCallback callback) {
        takePhotoWithCallback(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
                callback.onFocusFinished();
            }
        });
    }

    /**
     * 注册holder并启动控制器
     */
    public void resume() {
        // Re-adds the holder callback, then starts the controller and arranges for an autofocus
        // each time the controller reports it is ready.
        registerHolderCallback();
        if (controller != null) {
            controller.start();
            controller.setReadyListener(new CameraController.ReadyListener() {
                @Override
                public void onReady() {
                    takePhoto();
                }
            });
        }
    }

    /**
     * 停止控制器
     */
    public void pause() {
        if (controller != null) {
            controller.stop();
        }
    }

    /**
     * Returns true only when the flash was off and is now in torch mode. Any other mode, such as
     * torch, auto or on, is switched off and returns false. A camera with no flash mode (null), or
     * no open camera, returns false without changes.
     */
    public boolean toggleFlash() {
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                return true;
            } else {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
        return false;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surface不存在时直接返回
        if (holder.getSurface() == null) {
            return;
        }
        // 停止预览效果
        camera.stopPreview();
        try {
            // 把这个预览效果在放到控件上
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 重新预览
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every step after opening sits in the try block, so any failure (including a null camera)
        // is only logged and leaves the preview not started.
        camera = CameraManager.openCamera();

            try {
                camera.setDisplayOrientation(getDisplayOrientation());
                Camera.Parameters parameters = camera.getParameters();

                previewSizes.clear();
                // Sizes are normalised so the shorter side is the width; e.g. a reported 1920x1080
                // is stored as 1080x1920, which lets them match the 3:4 ratio.
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    int width = Math.min(size.width, size.height);
                    int height = Math.max(size.width, size.height);
                    CameraSize previewSize = new CameraSize(width, height);
                    previewSizes.addItem(previewSize);
                }

                pictureSizes.clear();
                for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                    int width = Math.min(size.width, size.height);
                    int height = Math.max(size.width, size.height);
                    CameraSize pictureSize = new CameraSize(width, height);
                    pictureSizes.addItem(pictureSize);
                }

                // The preview size is fitted to the view through chooseOptimalSize, while the
                // picture size is simply the last entry of its ratio set.
                SortedSet<CameraSize> previewSizeSet = previewSizes.findClosestSet(aspectRatio);
                CameraSize selectedPreviewSize = chooseOptimalSize(previewSizeSet);
                SortedSet<CameraSize> pictureSizeSet = pictureSizes.findClosestSet(aspectRatio);
                CameraSize selectedPictureSize = pictureSizeSet.last();
                // Camera parameters want the longer side first, so the portrait-style sizes are
                // flipped back; e.g. 1080x1440 becomes setPreviewSize(1440, 1080).
                parameters.setPreviewSize(Math.max(selectedPreviewSize.getWidth(), selectedPreviewSize.getHeight()),
                        Math.min(selectedPreviewSize.getWidth(), selectedPreviewSize.getHeight()));
                parameters.setPictureSize(Math.max(selectedPictureSize.getWidth(), selectedPictureSize.getHeight()),
                        Math.min(selectedPictureSize.getWidth(), selectedPictureSize.getHeight()));
                parameters.setPictureFormat(ImageFormat.JPEG);

                // The same orientation value is applied to captured JPEGs, so pictures come out
                // rotated like the preview.
                parameters.setRotation(getDisplayOrientation());
                camera.setParameters(parameters);

                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // This flag records that the preview is running.
                previewStarted = true;
                // One autofocus is started as soon as the preview is running.
                takePhoto();
            } catch (Exception e) {
                Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
            }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release happens whenever a camera is open. Removing the callback means a recreated
        // surface is ignored until registerHolderCallback or resume re-adds it.
        if (camera != null) {
            holder.removeCallback(this);
            releaseCamera();
        }
    }
}
