/*
 * Collects one task of a self-select scheme end to end: setUp seeds a scheme whose product rule
 * holds only "Water 500ml" and a waiting task already owned by this cashier, then starts the
 * server. Every screen is opened through start, which records its controller in opened so tearDown
 * can destroy them newest first. menu simulates a main-screen menu choice and returns the Intent
 * it started. Saved counts are read from the local database through saved. tearDown also deletes
 * this scheme's rows and resets the mergeMode preference and static field, since the test turns
 * that switch on.
 */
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
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import android.content.Context;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * From the main screen's menu 43, collecting a self-select scheme's task: the task started from the task screen opens the
 * collecting screen, a product tapped in its category browser is counted in the quantity popup
 * and saved; a scanned product outside the scheme's products is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataCollectingTest {
    /**
     * Seeded scheme's uid; also the key tearDown deletes by and the filter saved queries with.
     */
    private static final long SCHEME_UID = 880701L;
    /**
     * Set as the seeded task's owner, so tapping that task on the task screen leads straight to
     * the collecting screen with no join step.
     */
    private static final long MY_UID = 1001001L; // the seed's cashier 1001

    private StandInServer server;
    /**
     * Every controller start built, in opening order; tearDown walks it backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DataStore store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long day = 24L * 3600 * 1000;
        JsonObject task = new JsonObject();
        task.addProperty("uid", 880801L);
        task.addProperty("schemeUid", SCHEME_UID);
        // Status 0 is the waiting value, the state a task has before it is started.
        task.addProperty("status", 0);
        task.addProperty("submitCashierUid", MY_UID);
        task.addProperty("taskName", "Drinks");
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        // A single product rule: entityType "product" with the seed uid of "Water 500ml", so only
        // that product is in the scheme's range.
        JsonObject rule = new JsonObject();
        rule.addProperty("entityType", "product");
        // seedProductUid fails the whole setup with an AssertionError if the seed has no product
        // of that name.
        rule.addProperty("entityKey", seedProductUid(store, "Water 500ml"));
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
        // the scheme the head office set (the stand-in's store): a self-select scheme over one seed product
        store.account("shop01").add("stockTakingSchemes", schemes);
        // Started only after the scheme is in the store, so the server begins with the scheme
        // present.
        server = SeedSignIn.startServer(store);
    }

    /**
     * Linear search of shop01's products by exact name; returns the first match's uid.
     */
    private static long seedProductUid(DataStore store, String name) {
        for (com.google.gson.JsonElement e : store.account("shop01").getAsJsonArray("products")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("uid").getAsLong();
            }
        }
        throw new AssertionError(name);
    }

    @After
    public void tearDown() {
        // Destroys newest first, so popups and child screens go before the screens that opened
        // them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // Removes only this scheme's result rows, so rows of other schemes are left in place.
        DbHelper.getDatabase().delete("stocktakingSchemeTaskResult", "schemeUid=?", new String[]{String.valueOf(SCHEME_UID)});
        // Both the stored preference and the AppSettings.mergeMode field are reset, because the
        // test turns merge mode on and the static field would otherwise carry over to later tests.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("mergeMode").commit();
        AppSettings.mergeMode = 0;
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the idle after it runs what the screen posted
        // while starting.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Menu code chosen on the main screen: the screen it opens. */
    private static Intent menu(MainActivity main, int code) {
        // Empties the queue of started Intents first, so the Intent returned at the end is the one
        // this menu choice opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before
        }
        // Request code 7 with extra "menu" carrying the code is how the choice is delivered back
        // to MainActivity.
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 checks 20 ms apart (about 5 seconds), idling the main looper each time;
        // assertTrue fails if the condition never holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        // Returns null when the screen has no recycler_view yet, as well as when no attached row's
        // name_tv matches.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView nameTv = list.getChildAt(i).findViewById(R.id.name_tv);
            if (nameTv != null && name.equals(nameTv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<StocktakingSchemeTaskResult> saved(long productUid) {
        // Filters on both the scheme and the product uid, so rows of other schemes do not count.
        return StocktakingProgressManager.getInstance().queryWhere("schemeUid=? AND uid=?",
                new String[]{String.valueOf(SCHEME_UID), String.valueOf(productUid)});
    }

    @Test
    public void aTappedProductIsCountedAndAProductOutsideTheSchemeRefused() throws Exception {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        CheckDataCollectActivity schemes = start(CheckDataCollectActivity.class, menu(main, 43));
        // The scheme row shows up only after its data loads, hence the wait before tapping.
        waitFor(() -> row(schemes, "Drinks check") != null);
        row(schemes, "Drinks check").findViewById(R.id.confirm_tv).performClick();
        waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
        CheckDataCollectSupplierTaskActivity taskScreen = start(CheckDataCollectSupplierTaskActivity.class, shadowOf(schemes).getNextStartedActivity());
        // The seeded task is found by its taskName "Drinks".
        waitFor(() -> row(taskScreen, "Drinks") != null);
        row(taskScreen, "Drinks").performClick();
        waitFor(() -> shadowOf(taskScreen).peekNextStartedActivity() != null);
        CheckDataCollectingModeActivity screen = start(CheckDataCollectingModeActivity.class, shadowOf(taskScreen).getNextStartedActivity());

        ListView products = screen.findViewById(R.id.product_ls);
        // the seed's "Drinks" tapped in the category list
        ListView ctgs = screen.findViewById(R.id.ctg_ls);
        // Waits until the category list has at least one entry before searching it.
        waitFor(() -> ctgs.getAdapter() != null && ctgs.getAdapter().getCount() > 0);
        // Clicks every entry whose category name is "Drinks", passing a null view with the index
        // as both position and id.
        for (int i = 0; i < ctgs.getAdapter().getCount(); i++) {
            if ("Drinks".equals(((SdkCategoryOption) ctgs.getAdapter().getItem(i)).getSdkCategory().getName())) {
                ctgs.performItemClick(null, i, i);
            }
        }
        // Footer rows count in the adapter, so the wait is for more entries than footers, meaning
        // at least one product.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > products.getFooterViewsCount());
        assertEquals(1, products.getAdapter().getCount() - products.getFooterViewsCount()); // only the scheme's product is listed
        ClickGuard.reset();
        // Taps the one listed product; the assertion after the popup reads its saved row under uid
        // 3001.
        products.performItemClick(null, 0, 0);

        // The quantity popup: 5 typed on its pad and confirmed.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PopMultiCheckDataCollectActivity.class.getName(), ask.intent.getComponent().getClassName());
        PopMultiCheckDataCollectActivity popup = start(PopMultiCheckDataCollectActivity.class, ask.intent);
        View pad = popup.findViewById(R.id.keyboard_fl);
        // Pad keys are found by their tags, "5" then "OK".
        pad.findViewWithTag("5").performClick();
        pad.findViewWithTag("OK").performClick();
        // OK must finish the popup, or no result would come back.
        assertTrue(popup.isFinishing());
        shadowOf(screen).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // compareTo ignores scale, so a saved 5.00 still matches 5, where equals would not.
        assertEquals(0, new BigDecimal("5").compareTo(saved(3001L).get(0).getQuantity()));

        // With "a scan counts one" set in the settings, a scanned product the scheme does not hold
        // ("Orange Juice 1L") is refused and nothing is saved for it.
        start(SettingActivity.class, menu(main, 12)).findViewById(R.id.merge_mode_sw).performClick();
        EditText barcode = screen.findViewById(R.id.keyword_et);
        barcode.setText("6900000000028");
        // IME_ACTION_DONE submits the typed barcode as a scan.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.check_collect_product_not_in_scope), ShadowToast.getTextOfLatestToast());
        // No row exists for uid 3002 after the refusal.
        assertTrue(saved(3002L).isEmpty());
    }
}
