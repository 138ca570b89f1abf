package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.nio.file.Paths;

import app.common.AppSettings;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import standin.server.DataStore;
import standin.server.StandInServer;

/** The main selling screen, opened the way the sign-in chain leaves the till. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    private ActivityController<MainActivity> screen;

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
        // the cashier may take lines off the cart (the permission the minus button asks for)
        SdkAuth reduce = new SdkAuth();
        reduce.setUid(1533391464052506157L);
        SdkCashierAuth auth = new SdkCashierAuth(1L);
        auth.setSdkAuth(reduce);
        auth.setEnable(1);
        cashier.setSdkCashierAuths(Collections.singletonList(auth));
        RamStatic.cashierData = new CashierData(cashier);
        AppSettings.postLoginFlag = 1;

        // a fresh product table, whatever another test left in the shared database
        DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product");
        ProductTable.getInstance().createTables();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO category (uid, parentUid, name) VALUES (20, 0, 'Drinks'), (21, 0, 'Snacks')");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, categoryUid, name, barcode, sellPrice, stock) VALUES"
                + " (1, 20, 'Tea', '6900001', 3, 10), (2, 20, 'Coffee', '6900002', 5, 10), (3, 21, 'Chips', '6900003', 4, 10)");
        ManagerApp.afterAccountSync();
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppSettings.accountSaleAllowed = true;
        AppSettings.mergeSameProducts = false;
        server.stop();
    }

    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theScreenOpensWithCategoriesAndTheirProducts() {
        MainActivity main = open();
        ListView categories = main.findViewById(R.id.ctg_ls);
        assertEquals(2, categories.getAdapter().getCount());
        ListView products = main.findViewById(R.id.product_ls);
        assertEquals(2, products.getAdapter().getCount() - products.getFooterViewsCount());
    }

    /** The cart's lines once the recalculation that follows a change has come back. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(ListView products, int position) throws InterruptedException {
        products.performItemClick(null, position, products.getAdapter().getItemId(position));
        settle();
        Thread.sleep(600);
    }

    private String total(MainActivity main) {
        return ((TextView) main.findViewById(R.id.amount_tv)).getText().toString();
    }

    @Test
    public void aTappedProductGoesIntoTheCartAndTheTotalFollows() throws Exception {
        MainActivity main = open();
        ListView products = main.findViewById(R.id.product_ls);
        tap(products, 0);
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
        assertEquals("5", total(main));

        tap(products, 0);
        tap(products, 1);
        assertEquals("13", total(main));
    }

    @Test
    public void theMinusOfAProductTakesItOffTheCart() throws Exception {
        MainActivity main = open();
        ListView products = main.findViewById(R.id.product_ls);
        tap(products, 0);
        tap(products, 1);
        assertEquals("8", total(main));

        products.getChildAt(1).findViewById(R.id.del_ll).performClick();
        settle();
        assertEquals("5", total(main));
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
    }

    @Test
    public void aTillWhoseAccountMayNotSellRefusesTheTap() throws Exception {
        AppSettings.accountSaleAllowed = false;
        MainActivity main = open();
        tap(main.findViewById(R.id.product_ls), 0);
        assertEquals(main.getString(R.string.account_can_not_sale), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RamStatic.sdkUserState.state.salingPlus.size());
    }

    @Test
    public void withMergeOnRepeatTapsStayOneLine() throws Exception {
        AppSettings.mergeSameProducts = true;
        MainActivity main = open();
        ListView products = main.findViewById(R.id.product_ls);
        tap(products, 0);
        tap(products, 0);
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals("10", total(main));
    }

    @Test
    public void aScannedBarcodeAddsItsProductAndAnUnknownOneOpensProductAdd() throws Exception {
        MainActivity main = open();
        BusProvider.getInstance().post(new InputEvent(0, "6900003"));
        settle();
        Thread.sleep(600);
        settle();
        assertEquals("4", total(main));

        BusProvider.getInstance().post(new InputEvent(0, "6999999"));
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity", next.getComponent().getClassName());
        assertEquals("6999999", next.getStringExtra("barcode"));
    }

    @Test
    public void aProductFoundFromTheSearchIconGoesIntoTheCart() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.search_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), next.getComponent().getClassName());
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, next).setup().get();
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("6900003");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals("6900003", RamStatic.sdkUserState.state.salingPlus.get(0).getSdkProduct().getBarcode());
    }

}
