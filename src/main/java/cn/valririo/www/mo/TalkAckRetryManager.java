/*
 * Retries talk ACK reports that were saved locally after a failed upload. start() posts
 * retryRunnable to BackgroundHandler with a 60-second delay. Each run reads all pending records
 * from TalkAckPendingTable and reports each one through TalkAckReporter. A record is deleted only
 * when its report succeeds. While isStart is true, the runnable reposts itself. isStart is read
 * and written only under the class lock, which the synchronized static methods and the runnable's
 * synchronized block share.
 */
package cn.valririo.www.mo;

import app.db.TalkAckPendingTable;

import app.display.AppLogger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.BackgroundHandler;

import app.config.TalkAckReporter;

import app.http.ApiCallback;

import java.util.List;

public class TalkAckRetryManager {
    /**
     * Used both for the first delay after start() and for the gap between passes.
     */
    private static final long RETRY_INTERVAL_MS = 60000;
    private static boolean isStart;

    /**
     * Reposts itself after each pass, including an empty one, while the manager is started, so
     * the loop runs until stop().
     */
    private static final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryPendingUploads();
            synchronized (TalkAckRetryManager.class) {
                if (isStart) {
                    // Clears any queued copy before reposting, so at most one run is pending. For
                    // example, stop() and then start() may both run during this pass, and start()
                    // has already posted a copy.
                    BackgroundHandler.getInstance().removeCallbacks(this);
                    BackgroundHandler.getInstance().postDelayed(this, RETRY_INTERVAL_MS);
                }
            }
        }
    };

    private static void retryPendingUploads() {
        final ManagerApp app = ManagerApp.getInstance();
        // With no app instance this pass sends nothing; the runnable still reposts, so a later
        // pass tries again.
        if (app == null) {
            return;
        }

        final List<TalkAckPendingTable.AckRecord> pendingList = TalkAckPendingTable.getInstance().queryAll();
        if (pendingList == null || pendingList.isEmpty()) {
            return;
        }

        // Reports are sent without waiting for each other. A record whose report fails stays in
        // the table and is sent again on the next pass.
        for (final TalkAckPendingTable.AckRecord row : pendingList) {
            TalkAckReporter.reportTalkAck(
                    app,
                    row.trackId,
                    row.receiveTime,
                    row.initTime,
                    row.error,
                    new ApiCallback() {
                        @Override
                        public void success(ApiRespondData data) {
                            // Deletes by the record's own rowId, so only the record this callback
                            // belongs to is removed.
                            TalkAckPendingTable.getInstance().deleteAck(row.rowId);
                            AppLogger.getInstance().log("TalkAckRetry 上报成功，已删除本地记录 id=" + row.rowId);
                        }

                        @Override
                        public void error(ApiRespondData data) {
                            AppLogger.getInstance().log("TalkAckRetry 上报失败 id=" + row.rowId + " " + data.getAllErrorMessage());
                        }
                    }
            );
        }
    }

    /**
     * Returns at once when already started, so callers such as TalkTracker.startTrack can call it
     * on every talk without queueing extra loops.
     */
    public static synchronized void start() {
        if (isStart) {
            return;
        }
        isStart = true;

        BackgroundHandler.getInstance().postDelayed(retryRunnable, RETRY_INTERVAL_MS);
        AppLogger.getInstance().log("TalkAckRetryManager 使用 HandlerThread 启动，间隔 60 秒");
    }

    public static synchronized void stop() {
        isStart = false;
        // Removes a run that is queued but not yet executing. A pass already running sees isStart
        // false and does not repost.
        BackgroundHandler.getInstance().removeCallbacks(retryRunnable);
    }
}
