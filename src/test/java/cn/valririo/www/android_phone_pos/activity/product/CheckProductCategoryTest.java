package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.math.BigDecimal;

import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.main.BillingActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.vo.SdkCategoryOption;
import db.CheckHistoryDao;
import selling.SellingManager;
import standin.server.StandInServer;

/** Choosing a category to check: each row shows its product count and last check, and the pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductCategoryTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void theAllCategoriesRowCountsEnabledProductsShowsItsLastCheckAndIsReturned() throws Exception {
        SdkProductCheckHistory history = new SdkProductCheckHistory();
        // -999 is the uid that the all-categories row hands back, as the final assertion confirms,
        // so this history belongs to that row.
        history.setCategoryUid(-999);
        history.setDatetime("2026-12-01 18:00:00");
        history.setState(1);
        // The history is saved before the chooser opens, so the row can find a last check when it
        // is built.
        CheckHistoryDao.getInstance().save(history);

        MenuFromStart menus = new MenuFromStart();
        Intent chooser = menus.entry(menus.main(), R.string.menu_product_check);
        CheckProductCategoryActivity activity = Robolectric.buildActivity(CheckProductCategoryActivity.class, chooser).setup().get();
        // About one second of polling lets the category rows load before they are read.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.findViewById(R.id.ctg_ls);
        View row = list.getAdapter().getView(0, null, list);
        // The expected label is built from the local count of enabled products. If 12 are enabled,
        // it reads as the all-categories text followed by "(12)".
        assertEquals(activity.getString(R.string.all_category) + "(" + DbHelper.count("product", "enable=1", null) + ")", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        TextView checked = row.findViewById(R.id.ntf_msg_tv);
        assertTrue(checked.getText().length() > 0);
        assertTrue(checked.isActivated());

        // The tap must finish the chooser and return the picked option as its result.
        list.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SdkCategoryOption picked = (SdkCategoryOption) shadowOf(activity).getResultIntent().getSerializableExtra("category");
        assertEquals(-999L, picked.getSdkCategory().getUid());
    }

    @Test
    public void aCheckStartedAfterAWholesaleOrderTakesTheCloudsStockOntoTheProducts() throws Exception {
        // The field is static and keeps its value across tests, so it is reset here to force a
        // stock pass.
        CheckProductCategoryActivity.lastStockFetchTime = 0; // as at the program's start: no stock pass yet
        MenuFromStart menus = new MenuFromStart();
        try {
            MainActivity main = menus.main();
            // two Water 500ml billed wholesale: the cloud's stock moves from 100 to 98, the till's stays
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the menu icon's taps are not one
            BillingActivity billing = menus.open(BillingActivity.class, menus.entry(main, R.string.menu_billing));
            EditText scan = billing.findViewById(R.id.keyword_et);
            // Each pass scans the same barcode once, so two passes put two units of product 3001
            // on the bill.
            for (int i = 0; i < 2; i++) {
                scan.setText("6900000000011");
                scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
            billing.findViewById(R.id.ok_btn).performClick();
            MenuFromStart.waitFor(billing::isFinishing);
            // Billing leaves the till's stock at 100; only the cloud side moves.
            assertEquals(0, new BigDecimal(100).compareTo(ProductTable.getInstance().findStock(3001)));

            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            menus.open(CheckProductCategoryActivity.class, menus.entry(main, R.string.menu_product_check));
            // The static time turning positive signals that the chooser's stock pass has finished.
            MenuFromStart.waitFor(() -> CheckProductCategoryActivity.lastStockFetchTime > 0);

            // The fetched cloud stock replaces the local value: 100 minus 2 gives 98.
            assertEquals(0, new BigDecimal(98).compareTo(ProductTable.getInstance().findStock(3001)));
        } finally {
            menus.destroyAll();
            // The wholesale pending list is static, so it is cleared in the test's own cleanup.
            SellingManager.wholesalePendingProducts.clear();
        }
    }
}
