package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The main screen as the launcher's sign-in opens it, and the screen an entry of its menu (by its icon) starts. */
public final class MenuFromStart {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The screen of this type set up from intent, after the main loop ran what its start posted. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Signs in as cashier 1001 of shop01 through the launcher and opens the main screen. */
    public MainActivity main() {
        MainActivity main = open(MainActivity.class, SeedSignIn.signIn());
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** Opens main's menu by its icon, taps the entry labelled label and gives the intent the main screen starts. */
    public Intent entry(MainActivity main, int label) {
        waitFor(() -> !selling.SellingManager.busy); // main drops taps while the sale is summed
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        MenuActivity menuScreen = open(MenuActivity.class, menu.intent);
        GridView grid = menuScreen.findViewById(R.id.menu_gv);
        String entry = main.getString(label);
        int at = 0;
        while (!entry.equals(grid.getAdapter().getItem(at))) {
            at++;
        }
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        shadowOf(main).receiveResult(menu.intent, shadowOf(menuScreen).getResultCode(), shadowOf(menuScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Ends the screens opened, the last first. */
    public void destroyAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main loop until done holds, for up to 20 s (a loaded machine is slow); the requests answer on it. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
