// Stand-in for the FileDownloader library's FileDownloader (an AAR), under the name this code
// imports: makes download tasks. h(context) is the shortened name of setup(context) a minified
// build calls.
package download;

import android.content.Context;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();
    private static volatile Context appContext;

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public static void setup(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void h(Context context) {
        setup(context);
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
