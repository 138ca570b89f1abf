package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.nio.file.Paths;

import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.comm.PopupStartEndDatePickerActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Flow-in history: the confirmed flow-ins and supplier returns of the range from the server, newest first; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class FlowInHistoryTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
    }

    @After
    public void stopServer() {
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
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.orderNoTv)).getText().toString();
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
}
