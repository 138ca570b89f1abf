package app.display;

import android.graphics.Bitmap;

/** Files the printing code reads and writes: images it prepared, kept under a name. */
public interface FileHelper {

    boolean exists(String fileName);

    void saveBitmap(Bitmap bitmap, String fileName);
}
