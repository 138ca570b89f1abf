package app.productsync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import standin.server.DataStore;
import standin.server.StandInServer;
import standin.server.WebOrderRoutes;

/**
 * A product change announced in the notifyRecord inbox (message type 10000) is fetched from the
 * stand-in's product sync and written into the product table, and the inbox row is marked fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSyncTest {

    private StandInServer server;
    private DataStore store;
    private ValririoAccount account;

    @Before
    public void setUp() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = new StandInServer(store).start(0);
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.setBaseUrl(server.baseUrl());
        account = RamStatic.valririoAccount;
        ValririoAccount shop = new ValririoAccount("shop01", "secret", true);
        shop.setUserId(10001);
        ValririoTocken token = new ValririoTocken();
        token.setAccessToken("token");
        shop.setValririoTocken(token);
        RamStatic.valririoAccount = shop;
        ProductTable.getInstance().createTables();
    }

    @After
    public void tearDown() {
        ProductSyncManager.getInstance().stop();
        server.stop();
        RamStatic.valririoAccount = account;
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=7701");
        DbHelper.getDatabase().execSQL("DELETE FROM notifyRecord WHERE messageType=10000 AND toUserId=10001");
        DbHelper.getDatabase().execSQL("DELETE FROM userconfig WHERE userId=10001 AND configTypeNumber=1238");
    }

    @Test
    public void productChangeFromTheInboxReachesTheProductTable() throws Exception {
        DbHelper.getDatabase().execSQL("INSERT INTO product (userId, uid, name, sellPrice, stock) VALUES (10001, 7701, 'Tea', 5, 9)");
        DbHelper.getDatabase().execSQL("INSERT INTO userconfig (userId, configTypeNumber, configValue) VALUES (10001, 1238, '1')");
        DbHelper.getDatabase().execSQL("INSERT INTO notifyRecord (messageType, toUserId, messageContent) VALUES (10000, 10001, ?)",
                new Object[]{"{\"userId\":10001,\"businessType\":1001,\"uids\":[7701],\"tables\":[\"product\"]}"});
        JsonObject change = new JsonObject();
        change.addProperty("uid", 7701);
        change.addProperty("userId", 10001);
        change.addProperty("name", "Green Tea");
        change.addProperty("sellPrice", "6.5");
        change.addProperty("stock", "100");
        WebOrderRoutes.changeProduct(store, change);

        // the sign-in's start-up join starts the sync for the signed-in account
        ManagerApp.afterAccountSync();
        for (int i = 0; i < 250 && fetched() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, fetched());
        try (android.database.Cursor product = DbHelper.getDatabase().rawQuery(
                "SELECT name, sellPrice, stock FROM product WHERE uid=7701", null)) {
            product.moveToFirst();
            assertEquals("Green Tea", product.getString(0));
            assertEquals(6.5, product.getDouble(1), 0.001);
            // an existing product keeps its local stock
            assertEquals(9, product.getInt(2));
        }
    }

    private static int fetched() {
        try (android.database.Cursor inbox = DbHelper.getDatabase().rawQuery(
                "SELECT COUNT(*) FROM notifyRecord WHERE messageType=10000 AND toUserId=10001 AND fetched=1", null)) {
            inbox.moveToFirst();
            return inbox.getInt(0);
        }
    }
}
