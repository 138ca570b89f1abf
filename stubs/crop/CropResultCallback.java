// Stand-in for uCrop's crop-result callback (com.yalantis.ucrop BitmapCropCallback, an AAR) under
// the second name and member names this code imports.
package crop;

import android.net.Uri;

public interface CropResultCallback {
    void onCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailed(Throwable t);
}
