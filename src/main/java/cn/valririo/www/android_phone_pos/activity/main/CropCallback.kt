/*
 * Closes the crop screen once cropping ends. On success it returns the result file's path as the
 * "PATH" extra with RESULT_OK. On failure it shows the error message and finishes without setting
 * a result.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import crop.CropResultCallback

class CropCallback(private val activity: PictureCropRotateActivity) : CropResultCallback {
    override fun onCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
        // The loading indicator shown by the save button is dismissed first on both paths.
        activity.dismissLoading()
        val intent = Intent()
        intent.putExtra("PATH", resultUri.path)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun onCropFailed(t: Throwable) {
        activity.dismissLoading()
        activity.showToast(t.message)
        activity.finish()
    }

}
