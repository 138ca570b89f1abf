package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.StocktakingProgressManager;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * Collecting a self-select scheme's task: the task started from the task screen opens the
 * collecting screen, a product tapped in its category browser is counted in the quantity popup
 * and saved; a scanned product outside the scheme's products is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataCollectingTest {
    private static final long SCHEME_UID = 880701L;
    private static final long MY_UID = 1001001L;
    private static final long CATEGORY_UID = 770001L;

    private StandInServer server;
    private SellingManager savedState;
    private final List<SdkCategoryOption> savedCategories = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DataStore store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = new StandInServer(store).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        RamStatic.valririoAccount = RamStatic.loginAccount = new ValririoAccount("shop01", "shop01-pass", false);
        RamStatic.cashierData = new CashierData(new SdkCashier(MY_UID));
        savedState = RamStatic.sdkUserState;
        RamStatic.sdkUserState = new SellingManager();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long day = 24L * 3600 * 1000;
        JsonObject task = new JsonObject();
        task.addProperty("uid", 880801L);
        task.addProperty("schemeUid", SCHEME_UID);
        task.addProperty("status", 0);
        task.addProperty("submitCashierUid", MY_UID);
        task.addProperty("taskName", "Drinks");
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        JsonObject rule = new JsonObject();
        rule.addProperty("entityType", "product");
        rule.addProperty("entityKey", 3101L);
        JsonArray rules = new JsonArray();
        rules.add(rule);
        JsonObject scheme = new JsonObject();
        scheme.addProperty("uid", SCHEME_UID);
        scheme.addProperty("name", "Drinks check");
        scheme.addProperty("stockTakingType", 24);
        scheme.addProperty("status", 0);
        scheme.addProperty("startDatetime", format.format(new Date(System.currentTimeMillis() - day)));
        scheme.addProperty("endDatetime", format.format(new Date(System.currentTimeMillis() + day)));
        scheme.add("tasks", tasks);
        scheme.add("productRangeRuleItems", rules);
        JsonArray schemes = new JsonArray();
        schemes.add(scheme);
        store.account("shop01").add("stockTakingSchemes", schemes);

        saveProduct(3101L, "Cola 330ml", "6900000031017");
        saveProduct(3102L, "Green tea 500ml", "6900000031024");
        SdkCategoryOption drinks = new SdkCategoryOption();
        drinks.setCategoryUid(CATEGORY_UID);
        SdkCategory category = new SdkCategory(CATEGORY_UID);
        category.setName("Drinks");
        drinks.setSdkCategory(category);
        savedCategories.addAll(RamStatic.categoryOptions);
        RamStatic.categoryOptions.clear();
        RamStatic.categoryOptions.add(drinks);
    }

    private static void saveProduct(long uid, String name, String barcode) {
        SdkProduct product = new SdkProduct(uid);
        product.setName(name);
        product.setBarcode(barcode);
        product.setCategoryUid(CATEGORY_UID);
        product.setSellPrice(new BigDecimal("3"));
        product.setBuyPrice(new BigDecimal("2"));
        product.setEnable(1);
        ProductTable.getInstance().saveProductOnly(product, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        DbHelper.getDatabase().delete("product", "uid IN (3101, 3102)", null);
        DbHelper.getDatabase().delete("stocktakingSchemeTaskResult", "schemeUid=?", new String[]{String.valueOf(SCHEME_UID)});
        RamStatic.categoryOptions.clear();
        RamStatic.categoryOptions.addAll(savedCategories);
        RamStatic.valririoAccount = RamStatic.loginAccount = null;
        RamStatic.cashierData = null;
        RamStatic.sdkUserState = savedState;
        AppSettings.mergeMode = 0;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView nameTv = list.getChildAt(i).findViewById(R.id.name_tv);
            if (nameTv != null && name.equals(nameTv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<StocktakingSchemeTaskResult> saved(long productUid) {
        return StocktakingProgressManager.getInstance().queryWhere("schemeUid=? AND uid=?",
                new String[]{String.valueOf(SCHEME_UID), String.valueOf(productUid)});
    }

    @Test
    public void aTappedProductIsCountedAndAProductOutsideTheSchemeRefused() throws Exception {
        ActivityController<CheckDataCollectActivity> list = Robolectric.buildActivity(CheckDataCollectActivity.class).setup();
        ActivityController<CheckDataCollectSupplierTaskActivity> tasks = null;
        ActivityController<CheckDataCollectingModeActivity> collecting = null;
        try {
            CheckDataCollectActivity schemes = list.get();
            waitFor(() -> row(schemes, "Drinks check") != null);
            row(schemes, "Drinks check").findViewById(R.id.confirm_tv).performClick();
            waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
            tasks = Robolectric.buildActivity(CheckDataCollectSupplierTaskActivity.class, shadowOf(schemes).getNextStartedActivity()).setup();
            CheckDataCollectSupplierTaskActivity taskScreen = tasks.get();
            waitFor(() -> row(taskScreen, "Drinks") != null);
            row(taskScreen, "Drinks").performClick();
            waitFor(() -> shadowOf(taskScreen).peekNextStartedActivity() != null);
            Intent open = shadowOf(taskScreen).getNextStartedActivity();

            collecting = Robolectric.buildActivity(CheckDataCollectingModeActivity.class, open).setup();
            CheckDataCollectingModeActivity screen = collecting.get();
            ListView products = screen.findViewById(R.id.product_ls);
            waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
            assertEquals(1, products.getAdapter().getCount() - products.getFooterViewsCount()); // only the scheme's product is listed
            ClickGuard.reset();
            products.performItemClick(null, 0, 0);

            // The quantity popup: 5 typed on its pad and confirmed.
            ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(PopMultiCheckDataCollectActivity.class.getName(), ask.intent.getComponent().getClassName());
            PopMultiCheckDataCollectActivity popup = Robolectric.buildActivity(PopMultiCheckDataCollectActivity.class, ask.intent).setup().get();
            View pad = popup.findViewById(R.id.keyboard_fl);
            pad.findViewWithTag("5").performClick();
            pad.findViewWithTag("OK").performClick();
            assertTrue(popup.isFinishing());
            shadowOf(screen).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
            assertEquals(0, new BigDecimal("5").compareTo(saved(3101L).get(0).getQuantity()));

            // A scanned product the scheme does not hold is refused and nothing is saved for it.
            AppSettings.mergeMode = 1;
            EditText barcode = screen.findViewById(R.id.keyword_et);
            barcode.setText("6900000031024");
            barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.check_collect_product_not_in_scope), ShadowToast.getTextOfLatestToast());
            assertTrue(saved(3102L).isEmpty());
        } finally {
            if (collecting != null) {
                collecting.pause().stop().destroy();
            }
            if (tasks != null) {
                tasks.pause().stop().destroy();
            }
            list.pause().stop().destroy();
        }
    }
}
