package cn.valririo.www.android_phone_pos.activity.main;

import static cn.valririo.www.android_phone_pos.activity.main.MainScreenSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** Selling from the README's start: the seed's account and cashiers, signed in through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SellFromStartTest {

    private StandInServer server;
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        PosSettings.setPayOnMain(false);
        PosSettings.setAppMode(AppSettings.appMode = 0);
        server.stop();
    }

    private MainActivity main(String job) {
        return screens.start(MainActivity.class, SeedSignIn.signIn("shop01", "shop01-pass", job, job + "-pass"));
    }

    /** Opens the menu by its icon, taps the entry with this label and hands the menu's answer back to main. */
    private void menu(MainActivity main, int label) {
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), opened.intent.getComponent().getClassName());
        MenuActivity menu = screens.start(MenuActivity.class, opened.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        String text = menu.getString(label);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        ShadowActivity shadowMenu = shadowOf(menu);
        assertTrue(menu.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowMenu.getResultCode(), shadowMenu.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theManagerOpensTheMenuByItsIconAndSetsScanToPayInTheSettings() {
        MainActivity main = main("1001");
        menu(main, R.string.menu_setting);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = screens.start(SettingActivity.class, opened);
        settings.findViewById(R.id.pay_on_main_sw).performClick();
        assertTrue(PosSettings.isPayOnMain());
    }

    @Test
    public void cashier1002HasNoSettingsRightAndIsAskedForAnAuthorisation() {
        MainActivity main = main("1002");
        menu(main, R.string.menu_setting);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getFragmentManager().findFragmentByTag(AuthDialogFragment.class.getName()));
    }

    @Test
    public void theKioskSwitchOpensTheKioskAtTheNextSignIn() {
        MainActivity main = main("1001");
        menu(main, R.string.menu_setting);
        SettingActivity settings = screens.start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.kiosk_mode_sw).performClick();
        Intent next = SeedSignIn.signIn();
        assertEquals(HysMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
