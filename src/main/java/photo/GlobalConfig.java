package photo;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Camera capture for one photo: the intent that asks the camera app to write the picture into a file
 * of the app's cache, shared through the app's file provider with a write grant, and the path of that
 * file once the camera returns.
 */
public class GlobalConfig {
    private final Activity activity;
    private String capturePath;

    public GlobalConfig(Activity activity) {
        this.activity = activity;
    }

    public Intent getCameraIntent() {
        File file = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public String getCapturePath() {
        return capturePath;
    }
}
