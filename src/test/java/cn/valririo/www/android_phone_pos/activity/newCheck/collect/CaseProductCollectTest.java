package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DbHelper;
import app.db.StocktakingProgressManager;
import cn.valririo.www.android_phone_pos.activity.customer.StockAddActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopIsCaseProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;
import standin.server.StandInServer;

/**
 * A whole-store scheme made from menu 43, joined and its task started: the seed's case product
 * scanned asks case or single item, and the single item chosen is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseProductCollectTest {
    private StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        DbHelper.getDatabase().delete("stocktakingSchemeTaskResult", null, null);
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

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
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** Menu 43 chosen on the main screen: the scheme list it opens. */
    private Intent menu43(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before
        }
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 43));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aScannedCaseProductIsCountedAsTheChosenSingleItem() throws Exception {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());

        // No scheme yet: the list opens the create screen, where a whole-store scheme is made.
        CheckDataCollectActivity empty = start(CheckDataCollectActivity.class, menu43(main));
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        StockAddActivity add = start(StockAddActivity.class, shadowOf(empty).getNextStartedActivity());
        add.findViewById(R.id.type_store_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.action_tv).performClick();
        waitFor(add::isFinishing);

        CheckDataCollectActivity schemes = start(CheckDataCollectActivity.class, menu43(main));
        waitFor(() -> firstRow(schemes) != null);
        firstRow(schemes).findViewById(R.id.confirm_tv).performClick();
        waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
        CheckDataCollectSupplierTaskActivity tasks = start(CheckDataCollectSupplierTaskActivity.class, shadowOf(schemes).getNextStartedActivity());
        String waiting = tasks.getString(R.string.check_collect_task_status_waiting);
        tasks.findViewById(R.id.join_task_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(tasks, R.id.status_tv, waiting) != null);
        row(tasks, R.id.status_tv, waiting).performClick();
        waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        CheckDataCollectingModeActivity collecting = start(CheckDataCollectingModeActivity.class, shadowOf(tasks).getNextStartedActivity());

        // The seed's "Bottle case 24" scanned: case or single item is asked, under the picked-product request.
        ClickGuard.reset();
        EditText barcode = collecting.findViewById(R.id.keyword_et);
        barcode.setText("6900000000042");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(collecting).getNextStartedActivityForResult();
        assertEquals(PopIsCaseProductActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(8, ask.requestCode);
        PopIsCaseProductActivity pop = start(PopIsCaseProductActivity.class, ask.intent);
        Button item = pop.findViewById(R.id.case_item_btn);
        assertTrue(item.getText().toString().contains("Water 500ml"));
        item.performClick();
        assertTrue(pop.isFinishing());
        shadowOf(collecting).receiveResult(ask.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the single item's count: 3 typed in the quantity popup
        ShadowActivity.IntentForResult qty = shadowOf(collecting).getNextStartedActivityForResult();
        PopMultiCheckDataCollectActivity popup = start(PopMultiCheckDataCollectActivity.class, qty.intent);
        View pad = popup.findViewById(R.id.keyboard_fl);
        pad.findViewWithTag("3").performClick();
        pad.findViewWithTag("OK").performClick();
        shadowOf(collecting).receiveResult(qty.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        List<StocktakingSchemeTaskResult> single = StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3001"});
        List<StocktakingSchemeTaskResult> cases = StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3004"});
        assertEquals(0, new BigDecimal("3").compareTo(single.get(0).getQuantity()));
        assertTrue(cases.isEmpty());
    }
}
