package wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import standin.server.StandInServer;

/** Wholesale billing (menu 25) and refund (menu 28) from the main screen: the stand-in's stock follows each order. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleOrdersTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
    }

    @After
    public void stopServer() {
        main.pause().stop().destroy();
        server.stop();
    }

    private void scan(String barcode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            BusProvider.getInstance().post(new InputEvent(0, barcode));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The billing screen menu code opens, its button tapped; answers the screen. */
    private BillingActivity bill(int code) {
        shadowOf(main.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), opened.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, opened).setup().get();
        billing.findViewById(R.id.ok_btn).performClick();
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

    @Test
    public void twoBillingsInARowAndARefundMoveTheStockAndAShortfallIsRefused() throws Exception {
        scan("6900000000011", 2);
        BillingActivity first = bill(25);
        MenuFromStart.waitFor(first::isFinishing);
        assertEquals(98, stock(3001));

        scan("6900000000011", 1);
        BillingActivity second = bill(25);
        MenuFromStart.waitFor(second::isFinishing);
        assertEquals(97, stock(3001));

        scan("6900000000011", 1);
        BillingActivity refund = bill(28);
        MenuFromStart.waitFor(refund::isFinishing);
        assertEquals(98, stock(3001));

        // six cases, five in stock: refused whole, however the lines are split
        scan("6900000000042", 6);
        BillingActivity shortfall = bill(25);
        MenuFromStart.waitFor(() -> "not enough stock for Bottle case 24".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shortfall.isFinishing());
        assertEquals(5, stock(3004));
    }
}
