package cn.valririo.www.util;

import android.net.Uri;

import java.io.File;

/**
 * Uris of the app's own files, for showing them in its own views.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }
}
