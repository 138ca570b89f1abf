/*
 * Captures a photo from the live camera preview, or picks one through the photo picker, and
 * forwards its file path to OcrCropActivity with the type and return_to_ocr_web extras. onStart
 * checks permissions every time. The first time any are missing it launches PermissionsActivity;
 * if they are still missing on a later start the screen finishes. The preview resumes only when
 * all are granted. A tap on the preview moves and animates the focus marker, while the capture
 * button takes a single preview frame, saves it on a background thread and opens the cropper. With
 * returnToOcrWeb set, the cropper is started for result 4103 and its result is relayed to the
 * caller; otherwise this screen finishes as the cropper opens.
 */
package cn.valririo.www.android_phone_pos.activity.ocr

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.PermissionsActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.camera.CameraPreview
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.BitmapUtil
import cn.valririo.www.util.FileStorageUtil
import cn.valririo.www.util.ListUtils
import com.squareup.otto.Subscribe
import hardware.BitmapOrientationUtil
import hardware.CameraManager
import hardware.ScreenUtil
import app.common.PermissionUtil
import app.ui.product.CashierSettings
import java.io.File

class OcrCameraActivity : BaseActivity() {

    /**
     * All three must be granted before checkPermissions resumes the preview.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA
    )

    /**
     * From the "type" extra, default 0. It is forwarded to the cropper, and a value of 1 makes
     * back and the title's left button simply close this screen.
     */
    private var type = 0

    /**
     * Set once PermissionsActivity has been launched, so the next onStart that still finds
     * permissions missing finishes instead of asking again.
     */
    private var permissionRequested = false

    /**
     * When true, the cropper is started for result 4103 and its result is passed back to the
     * caller instead of this screen finishing at once.
     */
    private var returnToOcrWeb = false

    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val camera get() = findViewById<CameraPreview>(R.id.camera)
    private val take_pictures get() = findViewById<View>(R.id.take_pictures)
    private val album get() = findViewById<View>(R.id.album)
    private val flash get() = findViewById<View>(R.id.flash)
    private val foucsView get() = findViewById<View>(R.id.foucsView)
    private val captureLayout get() = findViewById<View>(R.id.captureLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_camera)
        afterContentViewSet()
        type = intent.getIntExtra("type", 0)
        returnToOcrWeb = intent.getBooleanExtra("return_to_ocr_web", false)
        initTouchListener()
        take_pictures.setOnClickListener { onTakePictureClick(it) }
        album.setOnClickListener { onAlbumClick(it) }
        flash.setOnClickListener { onFlashClick(it) }

        // Show the preview after a short delay
        camera.postDelayed({ showCameraPreview() }, 500)
    }

    private fun showCameraPreview() {
        camera.visibility = View.VISIBLE
    }

    /**
     * Request 4103 is the cropper started for result, and 79 is the photo picker from
     * onAlbumClick. A 4103 result while returnToOcrWeb is false matches neither branch and is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 4103) && returnToOcrWeb) {
            setResult(resultCode, data)
            finish()
        } else if (requestCode == 79 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first path is used; the picker is limited to one selection.
            val pathList = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if (ListUtils.isNotEmpty(pathList)) {

                val intent = Intent(baseActivity, OcrCropActivity::class.java)
                intent.putExtra("INPUT_PATH", pathList!![0])
                intent.putExtra("type", type)
                intent.putExtra("return_to_ocr_web", returnToOcrWeb)
                if (returnToOcrWeb) {
                    startActivityForResult(intent, 4103)
                } else {
                    startActivity(intent)
                    finish()
                }
            }

        }
    }

    /**
     * Plain back happens for returnToOcrWeb, the cashier settings flag or type 1. In every other
     * case it opens FlowInTableActivity with an empty json extra and finishes.
     */
    override fun onBackPressed() {
        if (returnToOcrWeb || CashierSettings.instance().isShowCashierSettings || type == 1) {
            super.onBackPressed()
        } else {
            val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity")
            intent.putExtra("json", "")
            startActivity(intent)
            finish()
        }

    }

    /**
     * Runs on each start, so coming back from PermissionsActivity re-checks the permissions.
     */
    override fun onStart() {
        super.onStart()
        checkPermissions()
    }

    override fun onStop() {
        super.onStop()
        // The preview is paused here and resumed only from checkPermissions in onStart.
        camera.pause()
    }

    /**
     * Same routing as onBackPressed except that the cashier settings case goes through goBack()
     * and is checked after returnToOcrWeb and type 1.
     */
    override fun onTitleLeftClick(leftLl: View) {
        if (returnToOcrWeb || type == 1) {
            finish()
        } else if (CashierSettings.instance().isShowCashierSettings) {
            goBack()
        } else {
            val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity")
            intent.putExtra("json", "")
            startActivity(intent)
            finish()
        }

    }

    /**
     * Otto handler that finishes this screen when a ClosePageEvent is posted.
     */
    @Subscribe
    fun closePage(closePageEvent: cn.valririo.www.otto.ClosePageEvent) {
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initTouchListener() {
        // Also called from checkPermissions; setting a listener replaces the previous one.
        camera.setOnTouchListener { view, motionEvent ->
            onCameraTouch(view, motionEvent)

        }
    }

    private fun onCameraTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // Only a first finger going down with a single pointer triggers focus; every other event
        // is swallowed.
        if (motionEvent.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            if (motionEvent.pointerCount == 1) {
                val x = motionEvent.x
                val y = motionEvent.y
                showFocusView(x, y)
                camera.takePhotoWithCallback(object : CameraPreview.FocusCallback {
                    override fun onFocusFinished() {
                        // The focus marker is hidden 1200 ms after the preview reports that
                        // focusing finished.
                        foucsView.postDelayed(hideFocusRunnable, 1200)
                    }
                })
            }
        }

        // Returning true consumes all touches on the preview.
        return true
    }

    private val hideFocusRunnable = Runnable {
        hideFocusView()
    }

    private fun hideFocusView() {
        foucsView.visibility = View.INVISIBLE
    }

    /**
     * Returns false without showing the marker for taps below the top of the capture bar.
     */
    private fun showFocusView(x: Float, y: Float): Boolean {
        var centerX = x
        var centerY = y
        if (centerY > captureLayout.top) {
            return false
        }

        foucsView.visibility = View.VISIBLE

        // Half the width is used for both horizontal and vertical clamping. Example: width 100,
        // screen 1080, tap x=20 gives centerX 50 and marker x 0; tap x=1070 gives centerX 1030 and
        // marker x 980.
        val halfWidth = foucsView.width / 2

        // Keep the focus view inside the screen and above the capture bar
        if (centerX < halfWidth) centerX = halfWidth.toFloat()
        val screenWidth = ScreenUtil.getScreenWidth(this)
        if (centerX > screenWidth - halfWidth) centerX = (screenWidth - halfWidth).toFloat()
        if (centerY < halfWidth) centerY = halfWidth.toFloat()
        if (centerY > captureLayout.top - halfWidth) centerY = (captureLayout.top - halfWidth).toFloat()

        // Converts the clamped centre to the view's top-left position.
        foucsView.x = centerX - foucsView.width / 2
        foucsView.y = centerY - foucsView.height / 2

        //设置动画
        val scaleX = ObjectAnimator.ofFloat(foucsView, "scaleX", 1f, 0.6f)
        val scaleY = ObjectAnimator.ofFloat(foucsView, "scaleY", 1f, 0.6f)
        val alpha = ObjectAnimator.ofFloat(foucsView, "alpha", 1f, 0.4f, 1f, 0.4f, 1f, 0.4f, 1f)
        val animatorSet = AnimatorSet()
        // Scale shrinks from 1 to 0.6 on both axes together, then alpha blinks three times. The
        // set's duration applies to each child, so about 800 ms in all.
        animatorSet.play(scaleX)
                .with(scaleY)
                .before(alpha)
        animatorSet.duration = 400
        animatorSet.start()
        return true
    }

    private fun takePicture() {
        showLoading()
        // A disabled view no longer delivers touches to its listener, so tap-to-focus is off until
        // onError or an empty result re-enables it.
        camera.isEnabled = false
        // The shared Camera hands over the next preview frame once, rather than a full-resolution
        // still.
        CameraManager.getCamera().setOneShotPreviewCallback { data, camera ->
            onPictureTaken(data, camera)
        }
    }

    private fun onPictureTaken(data: ByteArray, camera: Camera) {
        // Read before stopping, because the raw frame bytes are decoded with the preview
        // dimensions.
        val previewSize = camera.parameters.previewSize
        camera.stopPreview()
        AsyncTaskRunner.execute(object : AsyncTaskRunner.AsyncCallback<String>() {
            override fun doInBackground(): String? {
                val width = previewSize.width
                val height = previewSize.height
                val bitmap = BitmapUtil.bytes2Bitmap(data, width, height)
                val geometricBitmap = BitmapOrientationUtil.setTakePicktrueOrientation(0, bitmap)
                val fileName = FileStorageUtil.getImageFileName()
                val fileDir = FileStorageUtil.getImageDir()
                val filePath = fileDir + File.separator + fileName
                if (BitmapUtil.saveBitmap(geometricBitmap, filePath)) {
                    return filePath
                }
                // An empty path tells onSuccess that saving failed.
                return ""
            }

            override fun onError(e: Throwable) {
                hideLoading()
                camera.startPreview()
                this@OcrCameraActivity.camera.isEnabled = true
                showToast(R.string.take_picture_fail)
            }

            override fun onSuccess(ret: String) {
                hideLoading()
                // A non-empty path opens the cropper exactly like an album pick. An empty one
                // restores the preview as onError does.
                if (!TextUtils.isEmpty(ret)) {
                    val intent = Intent(baseActivity, OcrCropActivity::class.java)
                    intent.putExtra("INPUT_PATH", ret)
                    intent.putExtra("type", type)
                    intent.putExtra("return_to_ocr_web", returnToOcrWeb)
                    if (returnToOcrWeb) {
                        startActivityForResult(intent, 4103)
                    } else {
                        startActivity(intent)
                        finish()
                    }
                } else {
                    camera.startPreview()
                    this@OcrCameraActivity.camera.isEnabled = true
                    showToast(R.string.take_picture_fail)
                }
            }
        })
    }

    private fun checkPermissions() {
        // Ask once; if permissions are still missing afterwards, give up
        if (!permissionRequested && PermissionUtil.lacksPermissions(*permissions)) {
            permissionRequested = true
            val msg = getString(R.string.request_permission_msg)
            PermissionsActivity.start(this@OcrCameraActivity, msg, *permissions)
        } else if (PermissionUtil.lacksPermissions(*permissions)) {
            showToastText(getString(R.string.request_permission) + getString(R.string.fail_tx))
            finish()
        } else {
            camera.resume()
            // The touch listener is reinstalled after each resume.
            initTouchListener()
        }
    }

    private fun onAlbumClick(view: View) {
        // Single-select picker with 4 columns, no camera entry and no GIFs; its result comes back
        // as request 79.
        val photoPickerIntent = Intent().setClassName(baseActivity, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity")
        photoPickerIntent.putExtra("column", 4)
        photoPickerIntent.putExtra("MAX_COUNT", 1)
        photoPickerIntent.putExtra("SHOW_CAMERA", false)
        photoPickerIntent.putExtra("SHOW_GIF", false)
        startActivityForResult(photoPickerIntent, 79)
    }

    private fun onFlashClick(view: View) {
        // toggleFlash returns the new flash state, which is mirrored in the button's selected
        // state.
        val showFlash = camera.toggleFlash()
        flash.isSelected = showFlash
    }

    private fun onTakePictureClick(view: View) {
        takePicture()
    }
}
