package overlay;

import android.app.Activity;
import android.view.View;

import cn.valririo.www.app.ManagerApp;

/**
 * The floating overlay (the setting "overlayEnabled"): a small marker over the screen in front
 * showing that the POS runs; shown once, on the activity in front.
 */
public class OverlayManager {
    private static final OverlayManager instance = new OverlayManager();
    private boolean shown;

    public static OverlayManager getInstance() {
        return instance;
    }

    public void show() {
        Activity activity = ManagerApp.getInstance().currentActivity;
        if (shown || activity == null) {
            return;
        }
        View marker = new View(activity);
        marker.setBackgroundColor(0x8033B5E5);
        activity.addContentView(marker, new android.widget.FrameLayout.LayoutParams(24, 24));
        shown = true;
    }
}
