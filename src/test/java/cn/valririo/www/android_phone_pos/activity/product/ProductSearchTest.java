package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCashier;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Product search: what a found product becomes depends on the target the caller gives. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        RamStatic.valririoAccount = RamStatic.loginAccount = new ValririoAccount("shop01", "pw", false);
        SdkCashier cashier = new SdkCashier();
        cashier.setJobNumber("1001");
        RamStatic.cashierData = new CashierData(cashier);
        AppSettings.postLoginFlag = 1;
        DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product");
        ProductTable.getInstance().createTables();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, categoryUid, name, barcode, sellPrice, stock, enable) VALUES"
                + " (1, 20, 'Tea', '6900001', 3, 10, 1), (2, 20, 'Coffee', '6900002', 5, 10, 1)");
        ManagerApp.afterAccountSync();
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ProductSearchActivity search(int target, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class).putExtra("target", target);
        ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
        EditText keywordEt = activity.findViewById(R.id.keyword_et);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFoundProductGoesBackToTheCallerAndAnUnknownCodeIsNotReturned() {
        ProductSearchActivity activity = search(1004, "6900002");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2L, ((Product) shadowOf(activity).getResultIntent().getSerializableExtra("product")).getSdkProduct().getUid());

        ProductSearchActivity unknown = search(1004, "123456");
        assertFalse(unknown.isFinishing());
        assertFalse(unknown.inputEnabled);
    }

    @Test
    public void theLabelTargetOpensLabelPrintingAndTheCartTargetSells() {
        ProductSearchActivity activity = search(1001, "6900001");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopProductLabelPrintActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, ((Product) opened.getSerializableExtra("product")).getSdkProduct().getUid());

        // the cart target hands the product to the selling chain, which puts it on the cart being sold
        search(1000, "6900002");
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals(2L, RamStatic.sdkUserState.state.salingPlus.get(0).getSdkProduct().getUid());
    }
}
