package cn.valririo.www.app;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a self-service screen for inactivity: {@link #resume(Activity)} starts watching it,
 * {@link #reset()} counts a user action, {@link #pause()} stops. Also holds the pay methods the
 * self-service screen offers.
 */
public class IdleMonitor {

    private final List<Object> payMethodList = new ArrayList<>();
    private Activity activity;
    private long lastActionTime;
    private boolean running;

    public List<Object> getPayMethodList() {
        return payMethodList;
    }

    public void resume(Activity activity) {
        this.activity = activity;
        running = true;
        lastActionTime = SystemClock.uptimeMillis();
    }

    public void pause() {
        running = false;
        activity = null;
    }

    public void reset() {
        lastActionTime = SystemClock.uptimeMillis();
    }

    /** Milliseconds since the last user action while watching, 0 when not watching. */
    public long getIdleMillis() {
        return running ? SystemClock.uptimeMillis() - lastActionTime : 0;
    }
}
