/*
 * Robolectric tests for the daily statement opened from main's menu. openStatement waits until its
 * commit button is enabled before any test uses it. One test edits the time range through
 * DatetimeSelectActivity and is refused when the end is not after the start. Another commits a
 * statement and checks that the next range starts no earlier than the minute the commit was made.
 * A third commits and follows the success dialog to the handover, which signs the cashier out.
 * commit() answers the copies dialog with 0 and waits past the loading dialog for the success
 * dialog.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;


import cn.valririo.www.android_phone_pos.activity.main.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

import standin.server.StandInServer;

/** The daily statement from the main menu (entry 10): its time range chosen, committed, then the handover. */
@RunWith(RobolectricTestRunner.class)
public class DailyStatementActivityTest {

    private StandInServer server;
    /**
     * Tracks every screen opened through it, including main, so stopServer can destroy them.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        screens.destroyAll();
        server.stop();
        SeedSignIn.emptySyncedTables();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return screens.open(type, intent);
    }

    /** Opens the daily statement from main's menu (entry 10), main as the launcher's sign-in opened it. */
    private DailyStatementActivity openStatement(MainActivity main) {
        Intent started = screens.entry(main, R.string.main_menu_daily_statement);
        assertEquals(DailyStatementActivity.class.getName(), started.getComponent().getClassName());
        DailyStatementActivity screen = open(DailyStatementActivity.class, started);
        Button commit = screen.findViewById(R.id.daily_statement_commit_btn);
        // The commit button is enabled only once the screen has loaded, so no test clicks it
        // earlier.
        waitFor(commit::isEnabled);
        return screen;
    }

    @Test
    public void theTimeRangeIsChosenAndAnEndBeforeTheStartIsRefused() {
        DailyStatementActivity screen = openStatement(screens.main());
        // The default range runs from today at 00:00 to a time today; only the start is fixed, so
        // only the prefix is checked.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String range = ((TextView) screen.findViewById(R.id.datetime_tv)).getText().toString();
        assertTrue(range, range.startsWith(today + " 00:00 ~ " + today + " "));

        screen.findViewById(R.id.datetime_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DatetimeSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Request 298 is the time-range request that the statement screen listens for.
        assertEquals(298, pick.requestCode);
        DatetimeSelectActivity select = open(DatetimeSelectActivity.class, pick.intent);
        EditText start = select.findViewById(R.id.start_datetime_et);
        EditText end = select.findViewById(R.id.end_datetime_et);
        assertEquals(today + " 00:00", start.getText().toString());
        start.setText(today + " 08:00");
        // An end at 07:00 before a start at 08:00 keeps the picker open and shows
        // datetime_select_wrong.
        end.setText(today + " 07:00");
        select.findViewById(R.id.ok_btn).performClick();
        assertFalse(select.isFinishing());
        assertEquals(select.getString(R.string.datetime_select_wrong), ShadowToast.getTextOfLatestToast());
        end.setText(today + " 18:00");
        select.findViewById(R.id.ok_btn).performClick();
        assertTrue(select.isFinishing());
        // The accepted range 08:00 to 18:00 is passed back and shown on the statement screen.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(today + " 08:00 ~ " + today + " 18:00",
                ((TextView) screen.findViewById(R.id.datetime_tv)).getText().toString());
        waitFor(screen.findViewById(R.id.daily_statement_commit_btn)::isEnabled);
    }

    /** Commits the statement the screen shows, no copies printed; gives the success dialog. */
    private static AlertDialog commit(DailyStatementActivity screen) {
        screen.findViewById(R.id.daily_statement_commit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(copies).getView()).setText("0");
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loading dialog shows between the copies dialog and the result, so the wait ends at
        // the first new AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != copies && ShadowDialog.getLatestDialog() instanceof AlertDialog); // past the loading dialog
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.daily_statement_success), shadowOf(done).getMessage().toString());
        return done;
    }

    @Test
    public void theNextStatementsRangeStartsAtTheCommitsMinuteNotItsHour() {
        MainActivity main = screens.main();
        // Taken to the minute before the commit. The yyyy-MM-dd HH:mm strings are fixed in width,
        // so comparing them as text orders them by time.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        commit(openStatement(main)).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // back to selling

        // the next statement starts where the committed one ended; its range, edited, keeps that minute
        DailyStatementActivity next = openStatement(main);
        next.findViewById(R.id.datetime_ll).performClick();
        DatetimeSelectActivity select = open(DatetimeSelectActivity.class, shadowOf(next).getNextStartedActivityForResult().intent);
        String start = ((EditText) select.findViewById(R.id.start_datetime_et)).getText().toString();
        // A start at or after that minute passes; a start cut back to the hour, such as 10:00 for
        // a commit at 10:05, would fail.
        assertTrue(start + " before " + before, start.compareTo(before) >= 0);
        // a range within that one minute is refused here, as the statement refuses it
        ((EditText) select.findViewById(R.id.end_datetime_et)).setText(start);
        select.findViewById(R.id.ok_btn).performClick();
        assertFalse(select.isFinishing());
        assertEquals(select.getString(R.string.datetime_select_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheCommitTheHandoverOpensAndSignsTheCashierOut() {
        DailyStatementActivity screen = openStatement(screens.main());
        AlertDialog done = commit(screen);

        // The negative button of the success dialog closes the statement and starts the handover.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent handover = shadowOf(screen).getNextStartedActivity();
        assertEquals(HandoverActivity.class.getName(), handover.getComponent().getClassName());
        HandoverActivity handoverScreen = open(HandoverActivity.class, handover);
        handoverScreen.findViewById(R.id.ok_btn).performClick();
        assertTrue(handoverScreen.isFinishing());
        // OK on the handover finishes it and opens the cashier login, which signs the cashier out.
        assertEquals(CashierLoginActivity.class.getName(),
                shadowOf(handoverScreen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier done) {
        // Delegates to the shared polling wait of MenuFromStart.
        MenuFromStart.waitFor(done);
    }
}
