package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.config.ApiConfig;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;

import standin.server.DataStore;
import standin.server.StandInServer;

/** The cashier's daily statement is fetched from the cloud and committed to it. */
@RunWith(RobolectricTestRunner.class)
public class DailyStatementActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        SdkCashier cashier = new SdkCashier();
        cashier.setJobNumber("1001");
        cashier.setName("Ann");
        RamStatic.cashierData = new CashierData(cashier);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theStatementOfTodayIsShownAndCommitted() {
        DailyStatementActivity screen = Robolectric.buildActivity(DailyStatementActivity.class).setup().get();
        Button commit = screen.findViewById(R.id.daily_statement_commit_btn);
        waitFor(commit::isEnabled);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String range = ((TextView) screen.findViewById(R.id.datetime_tv)).getText().toString();
        assertTrue(range, range.startsWith(today + " 00:00 ~ " + today + " "));

        commit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(copies).getView()).setText("0");
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != copies);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.daily_statement_success), shadowOf(done).getMessage().toString());
    }

    /** The requests answer on the main looper: run it until done. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
