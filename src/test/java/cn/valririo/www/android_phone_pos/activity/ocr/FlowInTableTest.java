package cn.valririo.www.android_phone_pos.activity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.bin.david.form.core.SmartTable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.product.FlowInOrderActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowInTableItemSelectorActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.BottomEditDialogFragment;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** A read purchase ticket in the table editor: its columns mapped, a cell edited, and the flow-in sent. */
@RunWith(RobolectricTestRunner.class)
public class FlowInTableTest {
    private StandInServer server;
    private DataStore store;
    /**
     * The selling state that was global before the test, put back in stopServer.
     */
    private SellingManager sellingBefore;

    @Before
    public void startServer() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        sellingBefore = RamStatic.sdkUserState;
        // A new SellingManager gives the test its own selling state instead of the one left by
        // earlier tests.
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void stopServer() {
        server.stop();
        RamStatic.sdkUserState = sellingBefore;
        // the screens made here stay open otherwise, and the OCR screens would take the table editor as open
        BaseActivity.activityList.clear();
    }

    /** A tap on the grid's column col, row band (the stand-in grid: 40 px rows, the first the top sequence; a 60 px left sequence). */
    static void tap(SmartTable<?> grid, int col, int band) {
        // The table info's line-height array is read as column widths.
        int[] widths = grid.getTableData().getTableInfo().getLineHeightArray();
        // x is the middle of column col after the 60 px left sequence: with widths {100, 80, 120}
        // and col 2, x = 60 + 60 + 100 + 80 = 300.
        float x = 60 + widths[col] / 2f;
        for (int i = 0; i < col; i++) {
            x += widths[i];
        }
        // y is the middle of 40 px band number band: band 1 gives 60 and band 3 gives 140.
        float y = band * 40 + 20;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap; the idle that follows runs what
        // the tap posted.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a column's header and answers the mapping picker with the field of this label. */
    static void map(FlowInTableActivity table, int col, int label) {
        // Band 1 is the mapping row just under the top sequence, so the tap asks what this column
        // holds.
        tap(table.findViewById(R.id.table), col, 1);
        ShadowActivity.IntentForResult asked = shadowOf(table).getNextStartedActivityForResult();
        // The table must ask for the mapping picker with request code 330, the request the answer
        // is sent back to.
        assertEquals(330, asked.requestCode);
        // Takes the picker's start off the plain started-activity queue as well, so the later wait
        // for the next screen is not handed a picker intent.
        shadowOf(table).getNextStartedActivity();
        FlowInTableItemSelectorActivity picker = Robolectric.buildActivity(FlowInTableItemSelectorActivity.class, asked.intent).setup().get();
        // The picker's list has no id here; it is read as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks every row whose text equals the label and does not stop at the first match.
        for (int i = 0; i < list.getCount(); i++) {
            if (table.getString(label).equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // RESULT_OK is given directly, with the intent the picker recorded after the click.
        shadowOf(table).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), and stops early once done is
        // true; on timeout it returns without failing, so the caller's assertions report the
        // problem.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aReadTicketIsMappedEditedAndFlowedIn() throws Exception {
        // Signing in only sets up the session; the intent it returns is not used, because the
        // camera intent is built by hand.
        SeedSignIn.signIn();
        // Two rows are read: a barcode the seed knows and the barcode "12", which it does not
        // know.
        OcrCropActivity crop = OcrTicketTest.read(new Intent().putExtra("type", 0), OcrTicketTest.photo("Code\tName\tQty\n6900000000011\tWater\t24\n12\tTea\t5"));
        Intent opened = shadowOf(crop).getNextStartedActivity();
        FlowInTableActivity table = Robolectric.buildActivity(FlowInTableActivity.class, opened).setup().get();

        // confirmed before any column says what it holds: refused, nothing opens
        table.findViewById(R.id.confirm_tv).performClick();
        assertEquals(table.getString(R.string.flow_in_table_mapping_barcode_warn), ShadowToast.getTextOfLatestToast());
        // The refused confirm must start no screen at all.
        assertNull(shadowOf(table).getNextStartedActivity());

        // Only the barcode column and the quantity column are mapped; the name column stays
        // unmapped.
        map(table, 0, R.string.flow_in_table_mapping_barcode);
        map(table, 2, R.string.flow_in_table_mapping_number);

        // the Water row's quantity 24 becomes 30 (header rows: top sequence, mapping, captions)
        tap(table.findViewById(R.id.table), 2, 3);
        // The cell editor is found by its class-name tag in the table's fragment manager.
        BottomEditDialogFragment edit = (BottomEditDialogFragment) table.getFragmentManager().findFragmentByTag(BottomEditDialogFragment.class.getName());
        EditText input = edit.getDialog().findViewById(R.id.bottom_edit_input);
        // The dialog opens holding the cell's current value, 24.
        assertEquals("24", input.getText().toString());
        input.setText("30");
        edit.getDialog().findViewById(R.id.bottom_edit_confirm).performClick();

        table.findViewById(R.id.confirm_tv).performClick();
        // A one-element array lets the lambda keep the intent it found while it polls.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(table).getNextStartedActivity()) != null);
        assertEquals(FlowInOrderActivity.class.getName(), next[0].getComponent().getClassName());
        // The order screen is built from the table's intent and confirmed, then the test waits for
        // it to finish sending.
        FlowInOrderActivity order = Robolectric.buildActivity(FlowInOrderActivity.class, next[0]).setup().get();
        order.findViewById(R.id.confirm_tv).performClick();
        await(order::isFinishing);

        assertTrue(order.isFinishing());
        JsonArray flows = store.account("shop01").getAsJsonArray("stockFlows");
        // The last stock flow in shop01's account is the one just sent.
        JsonObject flow = flows.get(flows.size() - 1).getAsJsonObject();
        assertEquals(12, flow.get("stockflowTypeNumber").getAsInt());
        JsonArray items = flow.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals(3001, items.get(0).getAsJsonObject().get("productUid").getAsLong());
        // The first item is the known barcode's product, uid 3001, carrying the edited quantity 30
        // instead of 24.
        assertEquals(30, items.get(0).getAsJsonObject().get("updateStock").getAsInt());
        // a barcode the store doesn't know yet comes in as a new product
        assertEquals("12", items.get(1).getAsJsonObject().get("barcode").getAsString());
        // The unknown barcode keeps its barcode and has product uid 0.
        assertEquals(0, items.get(1).getAsJsonObject().get("productUid").getAsLong());
    }
}
