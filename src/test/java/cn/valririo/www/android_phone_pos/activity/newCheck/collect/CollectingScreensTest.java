/*
 * Counts two kinds of scanned product on a whole-store scheme made during the test, since the
 * default seed has no scheme. MenuFromStart opens each screen and destroys them all in tearDown,
 * and its waitFor is used for asynchronous results. The settings screen stays open through the
 * test so its batch and merge-mode switches can be flipped mid-flow. Every popup is started for a
 * result, built by the test, and its result handed back with receiveResult. tearDown deletes every
 * result row and resets the batchSwitch and mergeMode preferences and static fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import app.common.AppSettings;
import app.db.DbHelper;
import app.db.StocktakingProgressManager;
import cn.valririo.www.android_phone_pos.activity.customer.StockAddActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopIsCaseProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;
import standin.server.StandInServer;

/**
 * A whole-store scheme made from menu 43, joined and its task started: the seed's case product
 * scanned asks case or single item, and the single item chosen is counted; with the settings'
 * batch switch on, the seed's batch product asks its batch and quantity, and with "a scan counts
 * one" on, its batch picked adds one.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectingScreensTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StandInServer server;
    /**
     * Opens screens for the test and keeps them so destroyAll can close them in tearDown.
     */
    private final MenuFromStart menus = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        // The no-argument startServer gives the seed with no stocktaking scheme, which is why the
        // list first opens the create screen.
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        menus.destroyAll();
        // Deletes every result row, since the scheme is made during the test and its uid is not
        // known up front.
        DbHelper.getDatabase().delete("stocktakingSchemeTaskResult", null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("batchSwitch").remove("mergeMode").commit();
        // The static fields are reset alongside the preferences, because the test sets both
        // switches and the fields would outlive the screens.
        AppSettings.batchSwitch = false;
        AppSettings.mergeMode = 0;
        server.stop();
    }

    /**
     * Returns the first attached row whose id view text matches exactly, or null if the list is
     * absent or nothing matches.
     */
    private static View row(Activity activity, int id, String text) {
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null && text.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View firstRow(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        // The only scheme is the one just created, so the first row is it; null while the list is
        // absent or empty.
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** Menu code chosen on the main screen: the screen it opens. */
    private Intent menu(MainActivity main, int code) {
        // Empties the started-Intent queue first, so the Intent returned is the one this menu
        // choice opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before
        }
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aCaseProductAndABatchProductAreCountedAsChosen() throws Exception {
        MainActivity main = menus.open(MainActivity.class, SeedSignIn.signIn());
        SettingActivity settings = menus.open(SettingActivity.class, menu(main, 12));
        // Turned on before collecting, so the later batch product scan asks for its batch.
        settings.findViewById(R.id.batch_switch_sw).performClick();

        // No scheme yet: the list opens the create screen, where a whole-store scheme is made.
        CheckDataCollectActivity empty = menus.open(CheckDataCollectActivity.class, menu(main, 43));
        MenuFromStart.waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        StockAddActivity add = menus.open(StockAddActivity.class, shadowOf(empty).getNextStartedActivity());
        // type_store_tv picks the whole-store type before action_tv creates the scheme; the idle
        // in between runs work the pick posted.
        add.findViewById(R.id.type_store_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.action_tv).performClick();
        // The create screen finishing marks the scheme as made.
        MenuFromStart.waitFor(add::isFinishing);

        // Reopened through menu 43 now that a scheme exists, so the list shows it instead of the
        // create screen.
        CheckDataCollectActivity schemes = menus.open(CheckDataCollectActivity.class, menu(main, 43));
        MenuFromStart.waitFor(() -> firstRow(schemes) != null);
        firstRow(schemes).findViewById(R.id.confirm_tv).performClick();
        MenuFromStart.waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
        CheckDataCollectSupplierTaskActivity tasks = menus.open(CheckDataCollectSupplierTaskActivity.class, shadowOf(schemes).getNextStartedActivity());
        // Read before the join so the later lambdas can match the waiting row by its status text.
        String waiting = tasks.getString(R.string.check_collect_task_status_waiting);
        tasks.findViewById(R.id.join_task_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuFromStart.waitFor(() -> row(tasks, R.id.status_tv, waiting) != null);
        // Tapping the waiting task starts it and leads to the collecting screen.
        row(tasks, R.id.status_tv, waiting).performClick();
        MenuFromStart.waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        CheckDataCollectingModeActivity collecting = menus.open(CheckDataCollectingModeActivity.class, shadowOf(tasks).getNextStartedActivity());

        // The seed's "Bottle case 24" scanned: case or single item is asked, under the picked-product request.
        ClickGuard.reset();
        // Scans are typed into keyword_et and submitted with IME_ACTION_DONE.
        EditText barcode = collecting.findViewById(R.id.keyword_et);
        barcode.setText("6900000000042");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(collecting).getNextStartedActivityForResult();
        assertEquals(PopIsCaseProductActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The request code is asserted so the result later handed back is routed as this request.
        assertEquals(8, ask.requestCode);
        PopIsCaseProductActivity pop = menus.open(PopIsCaseProductActivity.class, ask.intent);
        Button item = pop.findViewById(R.id.case_item_btn);
        // The single-item button names the item, checked by its text containing "Water 500ml".
        assertTrue(item.getText().toString().contains("Water 500ml"));
        item.performClick();
        assertTrue(pop.isFinishing());
        shadowOf(collecting).receiveResult(ask.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        // Idling here lets the screen start the follow-up quantity popup that qty reads.
        shadowOf(Looper.getMainLooper()).idle();
        // the single item's count: 3 typed in the quantity popup
        ShadowActivity.IntentForResult qty = shadowOf(collecting).getNextStartedActivityForResult();
        PopMultiCheckDataCollectActivity popup = menus.open(PopMultiCheckDataCollectActivity.class, qty.intent);
        View pad = popup.findViewById(R.id.keyboard_fl);
        pad.findViewWithTag("3").performClick();
        pad.findViewWithTag("OK").performClick();
        shadowOf(collecting).receiveResult(qty.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        List<StocktakingSchemeTaskResult> single = StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3001"});
        List<StocktakingSchemeTaskResult> cases = StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3004"});
        assertEquals(0, new BigDecimal("3").compareTo(single.get(0).getQuantity()));
        // The query for uid 3004 returns nothing, so picking the single item left no row under
        // that uid.
        assertTrue(cases.isEmpty());

        // The seed's "Rice Crackers" has two batches: the quantity is asked for the batch chosen.
        barcode.setText("6900000000113");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult batchAsk = shadowOf(collecting).getNextStartedActivityForResult();
        // With the batch switch on and merge mode still off, the batch screen asks for both batch
        // and quantity.
        assertEquals(SdkProductActivity.class.getName(), batchAsk.intent.getComponent().getClassName());
        SdkProductActivity batchScreen = menus.open(SdkProductActivity.class, batchAsk.intent);
        ListView batches = batchScreen.findViewById(R.id.batch_ls);
        // Two entries, one per batch of the seed product.
        assertEquals(2, batches.getAdapter().getCount());
        batchScreen.findViewById(R.id.batch_ok_btn).performClick(); // no batch chosen yet: refused
        assertEquals(batchScreen.getString(R.string.batch_choose_first), ShadowToast.getTextOfLatestToast());
        // Picks the second batch (position 1) and types 5 before confirming.
        batches.performItemClick(null, 1, 1);
        ((EditText) batchScreen.findViewById(R.id.batch_qty_et)).setText("5");
        batchScreen.findViewById(R.id.batch_ok_btn).performClick();
        shadowOf(collecting).receiveResult(batchAsk.intent, shadowOf(batchScreen).getResultCode(), shadowOf(batchScreen).getResultIntent());
        // counted reads the first row for uid 3011; it holds 5 after this step.
        assertEquals(0, new BigDecimal("5").compareTo(counted(3011)));

        // "A scan counts one" set in the settings: the batch tapped adds one.
        settings.findViewById(R.id.merge_mode_sw).performClick();
        barcode.setText("6900000000113");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(collecting).getNextStartedActivityForResult();
        // BatchAddSelectorActivity replaces SdkProductActivity once merge mode is on.
        assertEquals(BatchAddSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        BatchAddSelectorActivity selector = menus.open(BatchAddSelectorActivity.class, pick.intent);
        ((ListView) selector.findViewById(R.id.batch_ls)).performItemClick(null, 0, 0);
        shadowOf(collecting).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // 5 counted before plus one from this scan gives 6.
        assertEquals(0, new BigDecimal("6").compareTo(counted(3011)));
    }

    private static BigDecimal counted(long productUid) {
        // Takes the first row for the uid; get(0) throws IndexOutOfBoundsException if no row was
        // saved, which fails the test.
        return StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{productUid + ""}).get(0).getQuantity();
    }
}
