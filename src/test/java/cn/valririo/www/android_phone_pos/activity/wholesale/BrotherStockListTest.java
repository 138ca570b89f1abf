/*
 * Signs in as the head office user, opens the wholesale stock query from the main menu entry, and
 * for each searched keyword taps the single row found to open the other-stores stock screen.
 * screens owns every activity it opens and destroys them all in stopServer before the server stops
 * and the session is signed out. One keyword expects two stores in a fixed order; the other
 * expects an empty list with its empty text shown.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** The head office's stock query: a found product's row opens its stock in the chain's other stores. */
@RunWith(RobolectricTestRunner.class)
public class BrotherStockListTest {
    private StandInServer server;
    /**
     * Opens activities and finds menu entries; its destroyAll runs before the server stops.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        screens.destroyAll();
        server.stop();
        SeedSignIn.signOut();
    }

    /** Searches keyword in the stock query, taps the one row found and opens the screen it starts. */
    private BrotherStockListActivity otherStores(WholesaleStockActivity query, String keyword) {
        ((EditText) query.findViewById(R.id.keyword_et)).setText(keyword);
        // One second of looper time passes after typing so any delayed search the text change
        // posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView found = query.findViewById(R.id.search_ls);
        // Results come back from the server off the main thread; exactly one row must arrive or
        // waitFor fails.
        MenuFromStart.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent opened = shadowOf(query).getNextStartedActivity();
        // Fails at once if the row opened some other screen.
        assertEquals(BrotherStockListActivity.class.getName(), opened.getComponent().getClassName());
        return screens.open(BrotherStockListActivity.class, opened);
    }

    @Test
    public void aProductsRowShowsItsStockInTheOtherStores() {
        MainActivity main = screens.open(MainActivity.class, SeedSignIn.signIn("hq01", "hq01-pass", "9001", "9001-pass"));
        WholesaleStockActivity query = screens.open(WholesaleStockActivity.class, screens.entry(main, R.string.menu_whole_sale_order));

        BrotherStockListActivity juice = otherStores(query, "Orange");
        ListView stores = juice.findViewById(R.id.brother_stock_ls);
        // The adapter is set once the other stores' stock has arrived.
        MenuFromStart.waitFor(() -> stores.getAdapter() != null);
        assertEquals(2, stores.getAdapter().getCount());
        // Each row reads as a store name and its quantity, in the order asserted.
        assertEquals("Corner Shop: 40", stores.getAdapter().getItem(0));
        assertEquals("Harbour Shop: 12", stores.getAdapter().getItem(1));

        // the head office's own water is carried by no other store
        BrotherStockListActivity water = otherStores(query, "Water");
        // The empty text turning visible marks that the reply arrived; the list must then hold
        // zero rows.
        MenuFromStart.waitFor(() -> water.findViewById(R.id.brother_stock_empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) water.findViewById(R.id.brother_stock_ls)).getAdapter().getCount());
    }
}
