// Stand-in for uCrop's crop-result callback (com.yalantis.ucrop BitmapCropCallback, an AAR) under
// the name and member names this code imports.
package crop;

import android.net.Uri;

public interface CropCallback {
    void onCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
