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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Stock query: a keyword finds the local products, their stock comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class StockQueryTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        ValririoAccount account = new ValririoAccount("shop01", "", true);
        account.setUserId(10001);
        RamStatic.valririoAccount = account;
        RamStatic.categoryOptions = new ArrayList<>();
        RamStatic.sdkUserState = new SellingManager();
        SdkProduct water = new SdkProduct(3001);
        water.setName("Water 500ml");
        water.setBarcode("6900000000011");
        water.setSellPrice(new BigDecimal("1.5"));
        water.setEnable(1);
        ProductTable.getInstance().saveProductOnly(water, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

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
        WholesaleStockActivity activity = Robolectric.buildActivity(WholesaleStockActivity.class).setup().get();

        search(activity, "Water");
        ListView results = activity.findViewById(R.id.search_ls);
        assertEquals(1, results.getAdapter().getCount());
        TextView stock = results.getAdapter().getView(0, null, results).findViewById(R.id.all_stock);
        assertEquals("100", stock.getText().toString());

        search(activity, "no such thing");
        assertEquals(activity.getString(R.string.product_not_found),
                ((TextView) activity.findViewById(R.id.stock_query_status)).getText().toString());
    }
}
