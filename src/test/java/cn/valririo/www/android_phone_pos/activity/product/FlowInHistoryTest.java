package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.comm.PopupStartEndDatePickerActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.FlowInActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** Flow-in history: the confirmed flow-ins and supplier returns of the range from the server, newest first; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class FlowInHistoryTest {
    private StandInServer server;
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        ApiConfig.commonParams.put("account", "shop01");
    }

    @After
    public void stopServer() {
        screens.destroyAll();
        SeedSignIn.signOut();
        server.stop();
    }

    private static RecyclerView waitForRows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 250 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String orderNoAt(RecyclerView list, int position) {
        return textAt(list, position, R.id.orderNoTv);
    }

    /** The text of the view id in the list's row at position, bound as the list binds it. */
    private static String textAt(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmedFlowsOfTheRangeAreListedNewestFirst() throws Exception {
        ActivityController<FlowInHistoryActivity> controller = Robolectric.buildActivity(FlowInHistoryActivity.class).setup();
        FlowInHistoryActivity activity = controller.get();
        // the screen first loads this month: let that finish, so its rows don't land in the picked range's list
        waitForRows(activity);
        // the date row opens the date range picker (request 313); this month is picked
        activity.findViewById(R.id.dateLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PopupStartEndDatePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(313, pick.requestCode);
        PopupStartEndDatePickerActivity picker = Robolectric.buildActivity(PopupStartEndDatePickerActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.cur_month_tv).performClick();
        picker.findViewById(R.id.ok_btn).performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the unconfirmed flow-in and the outbound (type 17) are left out; a footer row closes the list
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("TH2026120501", orderNoAt(list, 0));
        assertEquals("RK2026120101", orderNoAt(list, 1));

        // a row tapped opens its detail: the flow's number and stores, each product with the stock it moved
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowInHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        FlowInHistoryDetailActivity shown = Robolectric.buildActivity(FlowInHistoryDetailActivity.class, detail).setup().get();
        assertEquals("RK2026120101\nCentral Store → Shop 01\n2026-12-01 09:30:00\nweekly delivery",
                ((TextView) shown.findViewById(R.id.title_tv)).getText().toString());
        android.widget.ListView items = shown.findViewById(R.id.list_ls);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("3001  ×24", items.getAdapter().getItem(0)); // no product table here: named by its uid

        // a start after the end is refused
        activity.onActivityResult(313, Activity.RESULT_OK,
                new Intent().putExtra("startDate", "2026-12-31").putExtra("endDate", "2026-12-01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.start_end_time_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoFlowInsFromTheMenuAreListedWithTheirStoresNames() throws Exception {
        MainActivity main = screens.main();
        for (String barcode : new String[]{"6900000000011", "6900000000028"}) {
            FlowInActivity flowIn = screens.open(FlowInActivity.class, screens.entry(main, R.string.menu_product_flow_in));
            EditText code = flowIn.findViewById(R.id.keyword_et);
            code.setText(barcode);
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            flowIn.findViewById(R.id.ok_btn).performClick();
            FlowInOrderActivity order = screens.open(FlowInOrderActivity.class, shadowOf(flowIn).getNextStartedActivity());
            order.findViewById(R.id.confirm_tv).performClick();
            MenuFromStart.waitFor(order::isFinishing);
        }
        // the history, opened by no screen, lists this month's flows newest first: today's two flow-ins lead
        RecyclerView list = screens.open(FlowInHistoryActivity.class, new Intent(main, FlowInHistoryActivity.class)).findViewById(R.id.recyclerView);
        MenuFromStart.waitFor(() -> list.getVisibility() == View.VISIBLE);
        for (int row = 0; row < 2; row++) {
            assertTrue(orderNoAt(list, row).startsWith("RK"));
            assertEquals("Corner Shop → Corner Shop", textAt(list, row, R.id.companyTv));
        }
    }
}
