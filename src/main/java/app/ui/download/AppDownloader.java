/*
 * Downloads a file through the system DownloadManager and installs it as an APK. The constructor
 * registers a ContentObserver on the app's download rows; each change makes queryProgress read
 * this download's status, pass progress to the callback and, once the download succeeds, call
 * success a single time. In mode 0 a PosSettings flag marks a finished APK, so start can skip a
 * repeat download. Calls go: constructor, setCallback, start, install once the download is done,
 * then release.
 */
package app.ui.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.StringUtil;
import app.display.AppLogger;

import java.io.File;

import app.hang.PosSettings;

/**
 * App下载管理
 */
public class AppDownloader {
    /**
     * Id returned by enqueue; stays 0 when start found the file already downloaded.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private DownloadObserver observer;

    private File file;

    private Activity activity;

    private DownloadCallback callback;

    // 模式
    private int mode = 0;

    // 是否完成下载
    boolean finished = false;

    // 文件名
    private String fileName;

    // 包名
    private String packageName = ManagerApp.getInstance().getPackageName();

    /**
     * Must run on a thread with a Looper, since new Handler() binds to it; observer callbacks, and
     * so DownloadCallback calls, run on that thread.
     */
    public AppDownloader(Activity act) {
        // 缓存
        this.activity = act;

        // 获得DownloadManager对象
        this.downloadManager = (DownloadManager) act.getSystemService(
                Context.DOWNLOAD_SERVICE);

        // 定义一个ContentObserver
        this.observer = new DownloadObserver(new Handler());

        ContentResolver resolver = act.getContentResolver();

        // 监听下载数据库的变化
        resolver.registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                true,
                this.observer);
    }

    /**
     * 查询下载进度
     */
    private void queryProgress() {

        int status = 0;

        // Slots: bytes received so far, total bytes, status.
        int[] downloadInfo = new int[3];

        // Filtered by id because the observer fires for every download the app owns.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // No row, for example after the download was removed, means no callback.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Pending, paused and failed states match no case and produce no callback.
                switch (status) {

                    case DownloadManager.STATUS_RUNNING:

                        // 获取当前下载量
                        downloadInfo[0] = cursor.getInt(cursor.getColumnIndexOrThrow(
                                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        // 获取文件总大小
                        downloadInfo[1] = cursor.getInt(cursor.getColumnIndexOrThrow(
                                DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // 记录下载状态
                        downloadInfo[2] = cursor.getInt(cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS));

                        // DownloadManager reports a total of -1 until the size is known, so
                        // progress waits for a positive total; for example, 2048 of 8192 bytes
                        // gives onProgress(2048, 8192).
                        if (null != callback &&
                                downloadInfo[0] >= 0 &&
                                downloadInfo[1] > 0) {
                            // 进度回调
                            callback.onProgress(downloadInfo[0], downloadInfo[1]);
                        }

                        AppLogger.logWithTag("AppDownloadManager", "下载进度：" +
                                downloadInfo[0] + "/" +
                                downloadInfo[1]);
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 成功回调
                        if (!finished) {
                            // The observer can fire several times after completion; finished
                            // limits success to one call per instance.
                            finished = true;
                            if (mode == 0) {
                                // Lets a later start skip downloading the same version again.
                                PosSettings.setApkDownloadSuccess(true);
                            }
                            if (null != callback) {
                                callback.success();
                            }
                        }
                        break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void cancel() {
        // remove returns how many downloads it removed and deletes their files, partial or
        // complete; 1 means this download went, so the saved-success flag is cleared.
        int res = downloadManager.remove(downloadId);

        if (res == 1) {
            PosSettings.setApkDownloadSuccess(false);
        }

        AppLogger.log("dev----->AppDownloadManager cancel = " + res);
    }

    /**
     * 下载
     *
     * @param url         下载路径
     * @param verName     服务器版本名称
     * @param title       标题
     * @param description 描述
     */
    public void start(String url, String verName, String title, String description) {

        // =====下载=====
        if (mode == 0) {
            // The file is named by version, so verName 2.1 gives phone_2.1.apk and a new version
            // gets a new file.
            this.fileName = "phone_" + verName + ".apk";
        } else {
            // Other modes take the file name from the URL.
            this.fileName = StringUtil.getFileName(url);
        }

        this.file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), this.fileName);

        // 删除已存在文件
        if (mode == 1 && this.file.exists()) {
            // Mode 1 deletes any earlier copy, so it always fetches a fresh one.
            this.file.delete();

            SystemClock.sleep(10);
        }

        // 判断文件是否已经下载
        if (this.file != null && this.file.exists() && PosSettings.isApkDownloadSuccess()) {
            // 已经下载过了，直接返回成功
            ManagerApp.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms later on ManagerApp's handler, so success arrives after start
                    // has returned.
                    if (null != callback) {
                        callback.success();
                    }
                }
            }, 100);
        } else {
            // 未下载过文件，调用DownloadManager API去下载指定的APK
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // 设置通知栏标题
            request.setTitle(title);
            request.setDescription(description);

            //是否创建一个当下载完成时在通知管理器中显示的条目。
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Saved under the app's external Downloads folder with fileName, the same path start
            // computed for file.
            request.setDestinationInExternalFilesDir(
                    activity,
                    Environment.DIRECTORY_DOWNLOADS,
                    this.fileName);

            request.setMimeType("application/vnd.android.package-archive");

            // This id is what queryProgress and cancel use.
            downloadId = downloadManager.enqueue(request);


            // 下载中，设置为未完成
            PosSettings.setApkDownloadSuccess(false);
        }
    }

    /**
     * 安装
     */
    public void install() {
        // start() must run first, because it sets file. From API level 24 the file is shared
        // through a FileProvider whose authority is this package name plus ".fileProvider".
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri apkUri = null;

        // 高版本通过FileProvider获取Uri
        if (Build.VERSION.SDK_INT < 24) {
            // Before API 24 a plain file Uri works; from API 24 on, passing a file Uri in an
            // intent throws FileUriExposedException.
            apkUri = Uri.fromFile(this.file);
        } else {

            // 这里我们直接获取UriForFile方法，拿到一个封装好的Uri，省去自己去拼接
            apkUri = FileProvider.getUriForFile(activity, this.packageName + ".fileProvider", this.file);

            // 给目标应用一个临时授予权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        AppLogger.log("lll---->下载完成了");

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        activity.startActivity(intent);
    }

    /**
     * cancel removes the download and its file, so install must come before this call; clearing
     * activity means the instance can't be used afterwards.
     */
    public void release() {
        // 取消下载
        cancel();

        // Unregistering stops any further queryProgress calls.
        this.activity.getContentResolver().unregisterContentObserver(observer);

        this.activity = null;
    }

    /**
     * An inner class, so onChange can call queryProgress on the downloader that created it.
     */
    class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            queryProgress();
        }
    }

    public interface DownloadCallback {
        // 下载进度
        void onProgress(int progress, int total);

        // 下载成功
        void success();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
