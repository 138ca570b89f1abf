/*
 * Runs a repeating poll on the main thread. Each start command clears any pending run and posts
 * poll at once, and poll reschedules itself every 30 seconds until onDestroy removes it. pollOnce
 * uses syncing so that a new round is skipped while the previous sync has not yet reported back
 * through its callback.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.display.AppLogger;
import app.weborder.TakeOutOrderHelper;

/**
 * Take-out order receiving: while running, it pulls the web orders missed since the last
 * notification (TakeOutOrderHelper.syncWebOrders) at a fixed interval; new orders are saved and
 * handed on by the helper.
 */
public class TakeOutPollingService extends Service {

    private static final long INTERVAL_MILLIS = 30_000L;

    /**
     * Uses the main looper, so poll and pollOnce always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean syncing;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollOnce();
            // Rescheduled as soon as pollOnce returns, not when the sync finishes; while a sync is
            // slow, later rounds simply return early.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, TakeOutPollingService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TakeOutPollingService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first stops repeated start calls from stacking a second chain of polls.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void pollOnce() {
        // Skips the round while a sync is still in flight; syncing is cleared only by a callback
        // or a thrown exception.
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            TakeOutOrderHelper.syncWebOrders(new TakeOutOrderHelper.OrderSyncCallback() {
                @Override
                public void success() {
                    syncing = false;
                }

                @Override
                public void error(String errorMsg) {
                    syncing = false;
                    AppLogger.info("TakeOutPollingService sync failed: " + errorMsg);
                }
            });
        } catch (RuntimeException e) {
            // A synchronous throw means neither callback has run, so the flag is cleared here as
            // well.
            syncing = false;
            AppLogger.error("TakeOutPollingService sync failed: " + e);
        }
    }
}
