package wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.BillingActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingManager;
import standin.server.StandInServer;

/** Wholesale billing (menu 25) and refund (menu 28) from the main screen's menu: the lines scanned on the billing screen, their sum the order's total, the stand-in's stock following each order. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleOrdersTest {
    private StandInServer server;
    private final MenuFromStart menus = new MenuFromStart();
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        main = menus.main();
    }

    @After
    public void stopServer() {
        menus.destroyAll();
        SellingManager.wholesalePendingProducts.clear();
        server.stop();
    }

    /** The billing screen the menu entry opens (by its label), with each barcode scanned on it. */
    private BillingActivity bill(int label, String... barcodes) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the menu icon's taps are not one
        BillingActivity billing = menus.open(BillingActivity.class, menus.entry(main, label));
        EditText scan = billing.findViewById(R.id.keyword_et);
        for (String barcode : barcodes) {
            scan.setText(barcode);
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        return billing;
    }

    /** The stand-in's stock of the product, as the stock query reads it. */
    private long stock(long uid) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "auth/pad/products/get/stock").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"account\":\"shop01\",\"productUids\":[" + uid + "]}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            for (JsonElement row : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("result")) {
                return row.getAsJsonObject().get("stock").getAsLong();
            }
        }
        throw new AssertionError("no stock for " + uid);
    }

    /** The total and original price of the account's last wholesale order, as the stand-in keeps it. */
    private String lastTotals() {
        com.google.gson.JsonArray orders = server.store().account("shop01").getAsJsonArray("wholesaleOrders");
        com.google.gson.JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        return order.get("totalAmount").getAsBigDecimal().stripTrailingZeros().toPlainString() + " / "
                + order.get("originalPrice").getAsBigDecimal().stripTrailingZeros().toPlainString();
    }

    @Test
    public void anOrderAndARefundOfTwoProductsMoveTheStockAtTheirLinesTotalAndARefusalLeavesNoLines() throws Exception {
        BillingActivity order = bill(R.string.menu_billing, "6900000000011", "6900000000011", "6900000000035");
        assertEquals("Water 500ml x 2\nPotato Chips x 1\n2", ((android.widget.TextView) order.findViewById(R.id.info_tv)).getText().toString());
        order.findViewById(R.id.ok_btn).performClick();
        MenuFromStart.waitFor(order::isFinishing);
        assertEquals("5.8 / 5.8", lastTotals()); // 2 x 1.50 + 2.80
        assertEquals(98, stock(3001));
        assertEquals(59, stock(3003));

        BillingActivity refund = bill(R.string.menu_wholesale_refund, "6900000000035", "6900000000011");
        refund.findViewById(R.id.ok_btn).performClick();
        MenuFromStart.waitFor(refund::isFinishing);
        assertEquals("4.3 / 4.3", lastTotals());
        assertEquals(60, stock(3003));
        assertEquals(99, stock(3001)); // the order placed before is not sent again

        // six cases, five in stock: refused whole, the lines kept until the billing is closed
        BillingActivity shortfall = bill(R.string.menu_billing, "6900000000042", "6900000000042", "6900000000042",
                "6900000000042", "6900000000042", "6900000000042");
        shortfall.findViewById(R.id.fun1_btn).performClick();
        MenuFromStart.waitFor(() -> "not enough stock for Bottle case 24".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shortfall.isFinishing());
        assertEquals(5, stock(3004));
        shortfall.finish(); // Back
        BillingActivity next = bill(R.string.menu_wholesale_refund);
        assertEquals("0", ((android.widget.TextView) next.findViewById(R.id.info_tv)).getText().toString());
    }
}
