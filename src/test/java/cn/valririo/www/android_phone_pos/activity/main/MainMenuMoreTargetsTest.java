package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import standin.server.StandInServer;

/** More main-menu entries, each chosen on the main screen: the screen it opens does its job. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuMoreTargetsTest {

    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start();
        ApiConfig.commonParams.put("account", "shop01");
        DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product");
        ProductTable.getInstance().createTables();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO category (uid, parentUid, name) VALUES (2001, 0, 'Drinks')");
        DbHelper.getDatabase().execSQL("INSERT INTO product (uid, categoryUid, name, barcode, sellPrice, buyPrice, stock, isCaseProduct, enable) VALUES"
                + " (3001, 2001, 'Water 500ml', '6900000000011', 1.5, 0.6, 100, 0, 1), (3004, 2001, 'Bottle case 24', '6900000000042', 30, 14.4, 5, 1, 1)");
        // the case rule as the stand-in's sync table caseProductItemForRetail sends it
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO caseProductItemForRetail (userId, uid, caseProductUid, caseItemProductUid, caseItemProductQuantity)"
                + " VALUES (1, 4001, 3004, 3001, 24)");
        ManagerApp.afterAccountSync();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        DbHelper.getDatabase().execSQL("DELETE FROM caseProductItemForRetail WHERE uid = 4001");
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The main screen after its menu answered with this code; returns the screen it opened. */
    private Intent menu(int code) {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static int stock(long uid) {
        return ProductTable.getInstance().findByUid(uid).getStock().intValue();
    }

    @Test
    public void aCaseIsUnpackedIntoItsItemsAndPackedBack() {
        Intent opened = menu(31);
        assertEquals(CaseProductActivity.class.getName(), opened.getComponent().getClassName());
        CaseProductActivity cases = start(CaseProductActivity.class, opened);
        ListView list = cases.findViewById(R.id.list_ls);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        EditText quantity = cases.findViewById(R.id.input_et);
        // 5 cases of 24 cannot give 500 bottles: the server refuses and nothing changes
        quantity.setText("500");
        cases.findViewById(R.id.unpack_btn).performClick();
        waitFor(() -> "not enough stock to unpack".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, stock(3004));
        quantity.setText("30");
        cases.findViewById(R.id.unpack_btn).performClick();
        waitFor(() -> stock(3004) == 3);
        assertEquals(148, stock(3001));
        ShadowToast.reset();
        quantity.setText("1");
        cases.findViewById(R.id.pack_btn).performClick();
        waitFor(() -> cases.getString(R.string.case_product_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The requests answer on the main looper: run it until done. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
