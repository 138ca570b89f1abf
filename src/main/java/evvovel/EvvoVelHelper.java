package evvovel;

import android.app.Activity;
import android.view.View;

/**
 * The Chinese-food (EvvoVel) panel inflated into the main screen: shown or hidden with the
 * visibility the screen sets, and reporting once it is laid out.
 */
public class EvvoVelHelper {
    private final View view;
    private Runnable onInitialized;

    public EvvoVelHelper(Activity activity, View view) {
        this.view = view;
    }

    /** Runs the initialized callback once the panel has been laid out. */
    public void initialize() {
        view.post(() -> {
            if (onInitialized != null) {
                onInitialized.run();
            }
        });
    }

    public void setOnInitialized(Runnable onInitialized) {
        this.onInitialized = onInitialized;
    }

    /** visibility: View.VISIBLE or View.GONE. */
    public void setState(int visibility) {
        view.setVisibility(visibility);
    }
}
