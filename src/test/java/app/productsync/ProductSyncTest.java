/*
 * Checks that a sell price changed on the server reaches this till's local product table when it
 * signs in again. The test signs in, reads product 3001's price from the shared database, and
 * posts a new price to the StandInServer the way another till would. It then signs in a second
 * time and pumps the main looper until the product-change inbox row is marked fetched. Only after
 * that does it read the price again. tearDown stops the ProductSyncManager singleton before it
 * stops the server.
 */
package app.productsync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/**
 * A sell price changed on the store (by another till) reaches a till that signed in before: the sign-in's sync
 * takes the product-change message into the notifyRecord inbox (the store's setting 1238 turns the sync on), and
 * the product sync fetches the changed product and marks the message fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSyncTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        ProductSyncManager.getInstance().stop();
        server.stop();
    }

    /**
     * Writes the new price as a JSON body. setDoOutput makes HttpURLConnection send that body as a
     * POST. Any answer other than 200 stops the test here.
     */
    private void anotherTillSetsThePrice(long uid, String price) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "pos/v1/product/updateSellPrice").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"account\":\"shop01\",\"productUid\":" + uid + ",\"sellPrice\":" + price + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void aPriceChangedOnTheStoreReachesTheTillAtItsNextSignIn() throws Exception {
        SeedSignIn.signIn();
        // 1.5 is the price after the first sign-in, so the later 1.8 can only have come from the
        // second sign-in's sync.
        assertEquals(1.5, sellPrice(3001), 0.001);

        anotherTillSetsThePrice(3001, "1.8");
        SeedSignIn.signIn(); // after a logout
        // Polls at most 250 times, 20 ms apart, which is about 5 seconds. Each round idles the
        // main looper so that callbacks posted there run. The loop ends as soon as one fetched
        // message is counted.
        for (int i = 0; i < 250 && fetched() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, fetched());
        assertEquals(1.8, sellPrice(3001), 0.001);
    }

    private static double sellPrice(long uid) {
        try (android.database.Cursor product = DbHelper.getDatabase().rawQuery(
                "SELECT sellPrice FROM product WHERE uid=?", new String[]{Long.toString(uid)})) {
            product.moveToFirst();
            return product.getDouble(0);
        }
    }

    /**
     * Counts the inbox rows of message type 10000 that are already marked fetched; after the
     * second sign-in exactly one is expected.
     */
    private static int fetched() {
        try (android.database.Cursor inbox = DbHelper.getDatabase().rawQuery(
                "SELECT COUNT(*) FROM notifyRecord WHERE messageType=10000 AND fetched=1", null)) {
            inbox.moveToFirst();
            return inbox.getInt(0);
        }
    }
}
