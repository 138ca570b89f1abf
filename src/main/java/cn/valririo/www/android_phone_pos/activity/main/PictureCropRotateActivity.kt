/*
 * Loads the image named by the "PATH" extra into a uCrop gesture view with a square target ratio.
 * It lets the user rotate the image in 90-degree steps and crops it into a new cache file.
 * onCreate binds the crop, overlay and cover views, shows loading and starts the load. The
 * transform listener then hides loading and fades the crop view in, or finishes on failure. Save
 * limits the output to 800 by 800, writes PNG at quality 100 and hands the result to CropCallback.
 * Cancel returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.FileProvider
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.FileStorageUtil
import com.yalantis.ucrop.GestureCropImageView
import com.yalantis.ucrop.OverlayView
import com.yalantis.ucrop.TransformImageView
import com.yalantis.ucrop.UCropView
import java.io.File

open class PictureCropRotateActivity : BaseActivity() {

    private lateinit var gestureCropImageView: GestureCropImageView
    private lateinit var overlayView: OverlayView
    private lateinit var coverView: FrameLayout

    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {
            dismissLoading()
            findViewById<UCropView>(R.id.crop_view).animate().alpha(1f).setDuration(300L)
                .setInterpolator(AccelerateInterpolator())
        }

        override fun onLoadFailure(e: Exception) {
            finish()
        }

        override fun onScale(currentScale: Float) {
        }

        override fun onRotate(currentAngle: Float) {
        }
    }

    /**
     * Returns null for a null or non-existent file. From Android N on, it builds a FileProvider
     * URI with authority packageName plus ".fileProvider", falling back to a file URI if the
     * provider rejects the path.
     */
    private fun toShareUri(file: File?): Uri? {
        if (file == null || !file.exists()) {
            return null
        }
        var uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配android7.0
            uri = try {
                FileProvider.getUriForFile(this, application.packageName + ".fileProvider", file)
            } catch (e: IllegalArgumentException) {
                Uri.fromFile(file)
            }
        } else {
            uri = Uri.fromFile(file)
        }

        return uri
    }

    private fun rotateImage(rotateAngle: Int) {
        gestureCropImageView.postRotate(rotateAngle.toFloat())
        // After each rotation the image is fitted back to the crop bounds so it still fills the
        // crop area.
        gestureCropImageView.setImageToWrapCropBounds()
    }

    private fun setSquareCrop() {
        gestureCropImageView.setTargetAspectRatio(1f)
    }

    private fun loadImage(path: String) {
        val file = FileStorageUtil.fromPath(path)
        val uri = toShareUri(file)

        // The crop output goes to a newly named file in the cache directory, addressed by a plain
        // file URI.
        val targetFileName = FileStorageUtil.newFileName()


        val targetFile = File(FileStorageUtil.cacheDir(), targetFileName)
        val targetUri = Uri.fromFile(targetFile)

        // The square ratio is set before the image is loaded.
        setSquareCrop()

        // Any failure to resolve or set the source image closes the screen without a result.
        if (uri != null && targetUri != null) {
            try {
                gestureCropImageView.setImageUri(uri, targetUri)
            } catch (e: Exception) {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_crop_rotate)

        val cropView = findViewById<UCropView>(R.id.crop_view)
        gestureCropImageView = cropView.cropImageView
        overlayView = cropView.overlayView
        coverView = cropView.coverView


        overlayView.setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH)
        gestureCropImageView.setTransformImageListener(transformListener)
        // Dismissed by onLoadComplete, or later by CropCallback after a save.
        showLoading()

        // The extra is required; starting without it throws a NullPointerException.
        val path = intent.getStringExtra("PATH")!!

        loadImage(path)

        // Each tap adds 90 degrees, so four taps return the image to its starting angle.
        findViewById<ImageView>(R.id.rotate_iv).setOnClickListener { rotateImage(90) }

        findViewById<ImageView>(R.id.cancel_iv).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<ImageView>(R.id.save_btn).setOnClickListener {
            // Loading is shown again here because cropping and saving run until CropCallback
            // reports back.
            showLoading()
            gestureCropImageView.setMaxResultImageSizeX(800)
            gestureCropImageView.setMaxResultImageSizeY(800)
            gestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, CropCallback(this))
        }
    }

}
