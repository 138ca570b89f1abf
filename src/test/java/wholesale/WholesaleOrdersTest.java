package wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.http.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Wholesale orders: the cart is placed as an order (taking stock on the server) and then completed; more than the stock is refused. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleOrdersTest {
    private StandInServer server;

    /** The screen placing the order: it hears the server's answers. */
    static class Caller extends ContextWrapper implements ApiCallback {
        final List<ApiRespondData> answers = new ArrayList<>();

        Caller() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void success(ApiRespondData data) {
            answers.add(data);
        }

        @Override
        public void error(ApiRespondData data) {
            answers.add(data);
        }

        ApiRespondData next() throws InterruptedException {
            for (int i = 0; i < 250 && answers.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return answers.remove(0);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        RamStatic.loginAccount = new ValririoAccount("shop01", "", true);
        RamStatic.sdkUserState = new SellingManager();
        SellingManager.repertoryUser = new RepertoryUser();
        SellingManager.pendingProducts2.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void cart(String qty) {
        SdkProduct water = new SdkProduct(3001);
        water.setName("Water 500ml");
        water.setBarcode("6900000000011");
        Product line = new Product(water, new BigDecimal(qty));
        line.setAmount(new BigDecimal(qty).multiply(new BigDecimal("1.5")));
        line.setOriginalAmount(line.getAmount());
        RamStatic.sdkUserState.state.products.clear();
        RamStatic.sdkUserState.state.products.add(line);
    }

    @Test
    public void anOrderIsPlacedAndCompletedAndTooLargeAnOrderIsRefused() throws Exception {
        Caller caller = new Caller();
        SdkGuider guider = new SdkGuider();

        cart("500");
        WholesaleOrders.placeOrder(caller, "", null, 1, guider, false, false);
        ApiRespondData refused = caller.next();
        assertFalse(refused.isSuccess());

        cart("3");
        WholesaleOrders.placeOrder(caller, "by noon", null, 1, guider, false, false);
        ApiRespondData placed = caller.next();
        assertTrue(placed.isSuccess());
        String webOrderNo = placed.getRaw().replaceAll(".*\"webOrderNo\":\"([^\"]+)\".*", "$1");

        WholesaleOrders.completeOrder(webOrderNo, caller);
        ApiRespondData completed = caller.next();
        assertTrue(completed.isSuccess());
        assertEquals(webOrderNo, completed.getRaw().replaceAll(".*\"webOrderNo\":\"([^\"]+)\".*", "$1"));
    }
}
