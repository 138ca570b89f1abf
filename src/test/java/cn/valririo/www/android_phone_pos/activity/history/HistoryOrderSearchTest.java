package cn.valririo.www.android_phone_pos.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import standin.server.StandInServer;

/** The history order search (menu code 4): past tickets found by date and number, one opened. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderSearchTest {
    private StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        String today = DateUtils2.getTodayDate();
        DbHelper.getDatabase().execSQL("DELETE FROM ticket");
        DbHelper.getDatabase().execSQL("INSERT INTO ticket (uid, sn, datetime, totalAmount, reversed, sentState) VALUES"
                + " (501, '20260001', '" + today + " 10:00:00', '12.50', 0, 1), (502, '20260002', '" + today + " 11:00:00', '3.00', 0, 1)");
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        DbHelper.getDatabase().execSQL("DELETE FROM ticket");
        server.stop();
        SeedSignIn.emptySyncedTables();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Signs in through the launcher and opens the history search as the main menu's entry 4 answers. */
    private HistoryOrderSearchActivity open() {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        MenuActivity menuScreen = start(MenuActivity.class, menu.intent);
        GridView grid = menuScreen.findViewById(R.id.menu_gv);
        String entry = main.getString(R.string.menu_ticket_history);
        int at = 0;
        while (!entry.equals(grid.getAdapter().getItem(at))) {
            at++;
        }
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        shadowOf(main).receiveResult(menu.intent, shadowOf(menuScreen).getResultCode(), shadowOf(menuScreen).getResultIntent());
        Intent started = shadowOf(main).getNextStartedActivity();
        return start(HistoryOrderSearchActivity.class, started);
    }

    @Test
    public void theGuiderPickerAnswersTheGuiderTheSearchShows() {
        HistoryOrderSearchActivity screen = open();
        ClickGuard.reset();
        screen.findViewById(R.id.guide_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GuiderListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(41, pick.requestCode);
        GuiderListActivity guiders = start(GuiderListActivity.class, pick.intent);
        ListView rows = guiders.findViewById(R.id.list_ls);
        String none = screen.getString(R.string.null_str);
        assertEquals(none + " " + none, rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(guiders.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(guiders).getResultCode(), shadowOf(guiders).getResultIntent());
        assertEquals(none + " " + none, ((TextView) screen.findViewById(R.id.guide_tv)).getText().toString());
    }

    @Test
    public void aTicketIsFoundByNumberAndOpened() {
        HistoryOrderSearchActivity screen = open();
        ((EditText) screen.findViewById(R.id.sn_et)).setText("0002");
        ClickGuard.reset();
        screen.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.order_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(502L, detail.getLongExtra("uid", 0));
        HistoryOrderDetailActivity shown = Robolectric.buildActivity(HistoryOrderDetailActivity.class, detail).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(true, text.getText().toString().startsWith("20260002"));
    }

    @Test
    public void aStartAfterTheEndIsRefused() {
        HistoryOrderSearchActivity screen = open();
        ((TextView) screen.findViewById(R.id.start_date_tv)).setText("2099-01-01");
        ClickGuard.reset();
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals(screen.getString(R.string.start_end_time_error), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) screen.findViewById(R.id.order_lv)).getAdapter());
    }
}
