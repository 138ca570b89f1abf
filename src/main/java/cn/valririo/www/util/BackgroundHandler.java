package cn.valririo.www.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One Handler on a background thread, for delayed or repeated work that must not run on the
 * main thread (retries, polling).
 */
public final class BackgroundHandler {

    private static volatile Handler handler;

    private BackgroundHandler() {
    }

    public static Handler getInstance() {
        if (handler == null) {
            synchronized (BackgroundHandler.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("background-handler");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }
}
