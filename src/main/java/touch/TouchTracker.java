package touch;

import android.view.MotionEvent;

import cn.valririo.www.app.ManagerApp;

/** Every touch on the main screen counts as activity: the idle timer starts again. */
public class TouchTracker {
    private static final TouchTracker instance = new TouchTracker();

    public static TouchTracker getInstance() {
        return instance;
    }

    public void onTouch(MotionEvent event) {
        if (ManagerApp.idleMonitor != null) {
            ManagerApp.idleMonitor.reset();
        }
    }
}
