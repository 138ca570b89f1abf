package cn.valririo.www.app;

import android.app.Activity;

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
        lastActionTime = System.currentTimeMillis();
    }

    public void pause() {
        running = false;
        activity = null;
    }

    public void reset() {
        lastActionTime = System.currentTimeMillis();
    }

    /** Milliseconds since the last user action while watching, 0 when not watching. */
    public long getIdleMillis() {
        return running ? System.currentTimeMillis() - lastActionTime : 0;
    }
}
