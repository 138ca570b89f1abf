// Stand-in for the FileDownloader library's FileDownloader (an AAR), under the name this code
// imports: makes download tasks.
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

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
