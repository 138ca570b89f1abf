/*
 * Signs in as shop01, then as hq01 through the launcher, checks that the head office's cashier
 * replaced the shop's, and opens the wholesale stock screen from the main menu entry. search types
 * a keyword and lets about two seconds of real time pass with the looper running so the server's
 * stock reply lands. A known product shows its server stock in the row; an unknown keyword shows
 * product_not_found in the status text.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import app.common.RamStatic;
import app.db.DbHelper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** Stock query (menu, wholesale stock, as the head office): a keyword finds the synced products, their stock comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class StockQueryTest {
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

    /**
     * One second of looper time after typing, then 100 rounds of a 20 ms sleep and an idle, about
     * 2 s, so work finishing on other threads is posted and run; there is no early exit, so every
     * search waits the full time.
     */
    private static void search(StockQueryActivity activity, String keyword) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.keyword_et)).setText(keyword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aKeywordShowsTheProductWithItsServerStock() throws Exception {
        SeedSignIn.signIn(); // shop01 signs in first; the launcher asks again after its logout
        MenuFromStart menus = new MenuFromStart();
        MainActivity main = menus.open(MainActivity.class, SeedSignIn.signIn("hq01", "hq01-pass", "9001", "9001-pass"));
        assertEquals("9001", RamStatic.cashierData.getLoginCashier().getJobNumber()); // hq01's rows in place of shop01's
        // The shop's cashier 1001 must be gone from the cashier table once hq01 has signed in.
        assertEquals(0, DbHelper.count("cashier", "jobNumber=?", new String[]{"1001"}));
        // Discards the main screen's first started activity; the stock screen is built from the
        // menu entry's intent instead.
        shadowOf(main).getNextStartedActivity();
        WholesaleStockActivity activity = Robolectric.buildActivity(WholesaleStockActivity.class,
                menus.entry(main, R.string.menu_whole_sale_order)).setup().get();

        search(activity, "Water");
        ListView results = activity.findViewById(R.id.search_ls);
        assertEquals(1, results.getAdapter().getCount());
        // Builds row 0's view from the adapter to read its all_stock text.
        TextView stock = results.getAdapter().getView(0, null, results).findViewById(R.id.all_stock);
        assertEquals("240", stock.getText().toString());

        search(activity, "no such thing");
        assertEquals(activity.getString(R.string.product_not_found),
                ((TextView) activity.findViewById(R.id.stock_query_status)).getText().toString());
    }
}
