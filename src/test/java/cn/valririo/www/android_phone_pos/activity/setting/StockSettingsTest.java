/*
 * Signs in against a local server and drives the real screens through the main menu and settings.
 * It checks that two jobs behind AppSettings switches work only after their switch is flipped on
 * the settings screen. Every screen is opened through start(), which records its controller so
 * tearDown can pause, stop and destroy the screens newest first. The menu helper opens
 * MenuActivity from the main screen's icon, taps a labelled cell and hands the menu's result back
 * to the main screen as the framework would. tearDown resets both switches to false because the
 * AppSettings fields are static.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonElement;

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
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;
import standin.server.StandInServer;

/** Jobs behind a settings switch: product add (menu 5), the edit of a disabled product the search finds. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingsTest {
    private StandInServer server;
    /**
     * Controllers are kept in start order; tearDown walks the list backwards so screens end before
     * the screens that opened them.
     */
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
        // Both switches are static fields, so leaving either on would let the other test skip its
        // "switch off" step.
        AppSettings.productAddEnabled = false;
        AppSettings.disabledDialogEnabled = false;
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        // Idling runs work posted during setup, so views and started intents are ready before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the menu by its icon and taps the cell with this label; answers whether the menu took the tap. */
    private boolean menu(MainActivity main, int label) {
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric also records a start-for-result among the plain starts; draining it here
        // means the next getNextStartedActivity returns the screen the menu's answer opens.
        shadowOf(main).getNextStartedActivity();
        MenuActivity menu = start(MenuActivity.class, opened.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are matched by their label string, so the lookup does not depend on a cell's
            // position in the grid.
            if (menu.getString(label).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        // A menu that stays open means no cell took the tap, either because it refused it or
        // because no label matched, so no result is handed back.
        if (!menu.isFinishing()) {
            return false;
        }
        // Passes the menu's result code and intent to the main screen, as onActivityResult would,
        // so the main screen starts the chosen job.
        shadowOf(main).receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void aDisabledProductFoundByTheSearchIsEditedOnceItsSwitchIsOn() throws Exception {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        assertTrue(menu(main, R.string.menu_setting));
        SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        // Turning on disabled_dialog_sw is what makes the search offer to edit a disabled product
        // instead of ignoring it.
        settings.findViewById(R.id.disabled_dialog_sw).performClick();

        main.findViewById(R.id.search_iv).performClick();
        ProductSearchActivity search = start(ProductSearchActivity.class, shadowOf(main).getNextStartedActivity());
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("6900000000073");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // The seed's product 6900000000073 is disabled, so the search shows a
        // WarningDialogFragment; its positive button opens SingleProductEditActivity.
        WarningDialogFragment offer = (WarningDialogFragment) search.getFragmentManager().findFragmentByTag(WarningDialogFragment.class.getName());
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SingleProductEditActivity edit = start(SingleProductEditActivity.class, shadowOf(search).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.name_et)).setText("");
        edit.findViewById(R.id.save_btn).performClick();
        assertFalse(edit.isFinishing()); // a blank name is refused
        ((EditText) edit.findViewById(R.id.name_et)).setText("Biscuits");
        ((EditText) edit.findViewById(R.id.sell_price_et)).setText("2.5");
        // The checkbox starts unchecked for the disabled product; one click makes getEnable read 1
        // after saving.
        edit.findViewById(R.id.enable_cb).performClick();
        edit.findViewById(R.id.save_btn).performClick();
        assertTrue(edit.isFinishing());

        // The local table is updated before the screen finishes, but the server's copy is updated
        // in the background, so the price is polled up to 100 times at 20 ms, about 2 s.
        SdkProduct saved = ProductTable.getInstance().findByUid(3007);
        assertEquals("Biscuits", saved.getName());
        assertEquals(1, saved.getEnable());
        for (int i = 0; i < 100 && !"2.5".equals(standInPrice()); i++) {
            Thread.sleep(20);
        }
        assertEquals("2.5", standInPrice());
    }

    private String standInPrice() {
        // Scans the shop01 account's products for uid 3007 and returns its sellPrice as a string;
        // null means the product is absent, which fails the equality check.
        for (JsonElement product : server.store().account("shop01").getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("uid").getAsLong() == 3007) {
                return product.getAsJsonObject().get("sellPrice").getAsString();
            }
        }
        return null;
    }

    @Test
    public void productAddIsReachedOnceItsSwitchIsOn() {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        // With the switch still off, the product-add cell leaves the menu open, so menu() returns
        // false.
        assertFalse(menu(main, R.string.menu_product_add));

        assertTrue(menu(main, R.string.menu_setting));
        SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.product_add_sw).performClick();

        assertTrue(menu(main, R.string.menu_product_add));
        // Once the switch is on, the menu's answer makes the main screen start ProductAddActivity.
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
