package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCashier;
import standin.server.DataStore;
import standin.server.StandInServer;

/** The main selling screen, opened the way the sign-in chain leaves the till. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        RamStatic.valririoAccount = RamStatic.loginAccount = new ValririoAccount("shop01", "pw", false);
        SdkCashier cashier = new SdkCashier();
        cashier.setJobNumber("1001");
        cashier.setName("Ann");
        RamStatic.cashierData = new CashierData(cashier);
        AppSettings.postLoginFlag = 1;

        ProductTable.getInstance().createTables();
        DbHelper.getDatabase().execSQL("INSERT INTO category (uid, parentUid, name) VALUES (20, 0, 'Drinks'), (21, 0, 'Snacks')");
        DbHelper.getDatabase().execSQL("INSERT INTO product (uid, categoryUid, name, barcode, sellPrice, stock) VALUES"
                + " (1, 20, 'Tea', '6900001', 3, 10), (2, 20, 'Coffee', '6900002', 5, 10), (3, 21, 'Chips', '6900003', 4, 10)");
        ManagerApp.afterAccountSync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theScreenOpensWithCategoriesAndTheirProducts() {
        MainActivity main = open();
        ListView categories = main.findViewById(R.id.ctg_ls);
        assertEquals(2, categories.getAdapter().getCount());
    }
}
