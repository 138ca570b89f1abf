package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** Product add (menu 5) is reached once its switch in the settings is on; before that its menu cell takes no tap. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingsTest {
    private StandInServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        AppSettings.productAddEnabled = false;
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the menu by its icon and taps the cell with this label; answers whether the menu took the tap. */
    private boolean menu(MainActivity main, int label) {
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        MenuActivity menu = start(MenuActivity.class, opened.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (menu.getString(label).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        if (!menu.isFinishing()) {
            return false;
        }
        shadowOf(main).receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void productAddIsReachedOnceItsSwitchIsOn() {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        assertFalse(menu(main, R.string.menu_product_add));

        assertTrue(menu(main, R.string.menu_setting));
        SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.product_add_sw).performClick();

        assertTrue(menu(main, R.string.menu_product_add));
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
