package cn.valririo.www.android_phone_pos.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** The history order search (menu code 4): past tickets found by date and number, one opened. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderSearchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ValririoAccount account = new ValririoAccount("shop01", "secret", true);
        account.setUserId(1);
        RamStatic.loginAccount = account;
        RamStatic.sdkUserState = new SellingManager();
        String today = DateUtils2.getTodayDate();
        DbHelper.getDatabase().execSQL("DELETE FROM ticket");
        DbHelper.getDatabase().execSQL("INSERT INTO ticket (uid, sn, datetime, totalAmount, reversed, sentState) VALUES"
                + " (501, '20260001', '" + today + " 10:00:00', '12.50', 0, 1), (502, '20260002', '" + today + " 11:00:00', '3.00', 0, 1)");
    }

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM ticket");
        server.stop();
    }

    private static HistoryOrderSearchActivity open() {
        android.app.Activity menu = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.startHistoryOrderList(menu);
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(HistoryOrderSearchActivity.class, started).setup().get();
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

    /** The whole-store search finds a ticket another till uploaded; opening it saves it here first. */
    @Test
    public void aStoreTicketIsFoundFetchedSavedAndOpened() throws Exception {
        String ticket = "{\"tickets\":[{\"uid\":777,\"sn\":\"20269999\",\"datetime\":\"" + DateUtils2.getTodayDate()
                + " 09:00:00\",\"totalAmount\":8.5,\"customerUid\":0,\"ticketItems\":[]}]}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "pos/v1/ticket/addTickets").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(ticket.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        HistoryOrderSearchActivity screen = open();
        screen.findViewById(R.id.whole_store_cb).performClick();
        ((EditText) screen.findViewById(R.id.keyword_et)).setText("9999");
        ClickGuard.reset();
        screen.findViewById(R.id.search_btn).performClick();
        ListView list = screen.findViewById(R.id.order_lv);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent detail = null;
        for (int i = 0; i < 200 && (detail = shadowOf(screen).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(777L, detail.getLongExtra("uid", 0));
        assertEquals(1, app.db.TicketDao.getInstance().queryTickets("uid=?", new String[]{"777"}).size());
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
