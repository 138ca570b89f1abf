package cn.valririo.www.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs ServiceWarning's alerts on the main thread: message {@link #MSG_TIMEOUT} (the reminder
 * timer ran out) and {@link #MSG_SOUND} (an online order came in) both alert again. Holds the
 * service weakly, and does nothing once it is destroyed.
 */
final class WarningHandler extends Handler {
    /** The ids ServiceWarning gives its two messages. */
    static final int MSG_TIMEOUT = 111222;
    static final int MSG_SOUND = 111223;

    private final WeakReference<ServiceWarning> service;

    WarningHandler(ServiceWarning service) {
        super(Looper.getMainLooper());
        this.service = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        ServiceWarning s = service.get();
        if (s == null || s.destroyed) {
            return;
        }
        if (msg.what == MSG_TIMEOUT || msg.what == MSG_SOUND) {
            s.notifyNetOrder();
        }
    }
}
