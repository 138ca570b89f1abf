/*
 * Tests that the launcher signs an account and cashier in and opens MainActivity, with a local
 * server and a freshly emptied database started for each test through SeedSignIn. Each screen is
 * set up through kept, which records its controller in the static mains list so that @After can
 * destroy it before the server is stopped and the synced tables are emptied. A sign-in fills the
 * EditTexts and clicks test_btn, then mainFrom runs the main looper through waitFor until the
 * login screen has recorded a start. The cases cover the handover results 6/OK and 6/1, a cashier
 * change while the server is stopped, the customer display's sender threads ending when another
 * account signs in, and a refused password.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.common.RamStatic;
import app.display.ClientDisplaySocket;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCashierAuth;

import standin.server.StandInServer;

/** The app starts on its launcher, signs the account and the cashier in, and opens the selling screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer server;
    /** The screens opened, destroyed after each test so they leave the shared event bus. */
    private static final List<ActivityController<? extends Activity>> mains = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // This also clears RamStatic.valririoAccount and empties the synced tables, so every test
        // syncs the seed from scratch.
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        // Screens are destroyed first, while the server still runs; the list is static because the
        // helpers that fill it are static.
        mains.forEach(main -> main.pause().stop().destroy());
        mains.clear();
        server.stop();
        // Emptied again so the rows this test synced are not there when the next test starts.
        SeedSignIn.emptySyncedTables();
    }

    @Test
    public void theLauncherSignsInToTheSellingScreenAHandoverAsksTheCashierALogoutTheAccount() {
        Activity login = launch();
        signIn(login, "shop01", "shop01-pass", "1001", "1001-pass");
        Activity main = mainFrom(login);
        // Once the launcher starts the main screen it is finishing, so it does not stay behind it.
        assertTrue(login.isFinishing());
        assertEquals("1001", RamStatic.cashierData.getLoginCashier().getJobNumber());
        // the rights the seed gives a cashier come through the sync and the sign-in: 1001 may take stock, 1002 may not
        assertTrue(RamStatic.hasAuth(SdkCashierAuth.AUTHID_STOCK_CHECK));

        // The handover screen (request 6) answers OK: the cashier sign-in asks only for the cashier.
        shadowOf(main).callOnActivityResult(6, Activity.RESULT_OK, null);
        // Result OK on request 6 makes the main screen start CashierLoginActivity, and that start
        // is taken from main's recorded starts.
        Activity cashierLogin = kept(Robolectric.buildActivity(CashierLoginActivity.class,
                shadowOf(main).getNextStartedActivity()));
        // With the account group gone, only the cashier fields remain, which is why signIn is
        // called with a null account below.
        assertEquals(View.GONE, cashierLogin.findViewById(R.id.account_group).getVisibility());
        signIn(cashierLogin, null, null, "1002", "1002-pass");
        Activity main2 = mainFrom(cashierLogin);
        assertEquals("1002", RamStatic.cashierData.getLoginCashier().getJobNumber());
        // The seed gives 1002 no stock-check right, so the rights follow the cashier who signed in
        // last.
        assertFalse(RamStatic.hasAuth(SdkCashierAuth.AUTHID_STOCK_CHECK));

        // It answers 1, the logout: the launcher opens again and asks for the account.
        shadowOf(main2).callOnActivityResult(6, 1, null);
        // Result code 1 on request 6 makes main start WelcomeActivity, where the account group is
        // visible again.
        Intent relogin = shadowOf(main2).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), relogin.getComponent().getClassName());
        Activity again = kept(Robolectric.buildActivity(WelcomeActivity.class, relogin));
        assertEquals(View.VISIBLE, again.findViewById(R.id.account_group).getVisibility());
    }

    @Test
    public void aCashierChangeWithTheServerDownSignsTheCashierInOffline() {
        Activity login = launch();
        signIn(login, "shop01", "shop01-pass", "1001", "1001-pass");
        mainFrom(login);

        // With the server stopped the cashier request fails, and the sign-in falls back to the
        // offline check that the toast confirms.
        server.stop();
        // The cashier screen is built directly with the extra from set to 1, without going through
        // the handover result.
        Activity cashierLogin = kept(Robolectric.buildActivity(CashierLoginActivity.class,
                new Intent().putExtra("from", 1)));
        signIn(cashierLogin, null, null, "1002", "1002-pass");
        mainFrom(cashierLogin);
        assertEquals(cashierLogin.getString(R.string.cashier_offline_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1002", RamStatic.cashierData.getLoginCashier().getJobNumber());
    }

    @Test
    public void anotherAccountSigningInEndsTheCustomerDisplaysSenderWithoutAnError() throws InterruptedException {
        Activity main = kept(Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()));
        // Index 6 is set to the loopback address; the sender to it starts only at the next
        // sign-in, which the following line triggers.
        PrinterSettingSteps.networkPrinterIp(main, 6, "127.0.0.1"); // the customer display, started at the next sign-in
        SeedSignIn.signIn();
        List<Thread> senders = new ArrayList<>();
        // addAll returns false while no sender thread exists, so waitFor keeps looping; on the
        // first pass that finds one it adds every thread found and stops.
        waitFor(() -> senders.addAll(displaySenders()));
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Uncaught exceptions on the sender threads are collected instead of only printed, and the
        // previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            SeedSignIn.signIn("hq01", "hq01-pass", "9001", "9001-pass");
            for (Thread sender : senders) {
                // Each sender gets up to 10 s to end after the hq01 sign-in before it is asserted
                // dead.
                sender.join(10000);
                assertFalse(sender.isAlive());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // The display is stopped even when an assertion fails, so no sender is left running
            // into later tests.
            ManagerApp.clientDisplay.stop();
        }
        // Comparing with an empty list puts any collected throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    /** The running threads of the customer display's sender. */
    private static List<Thread> displaySenders() {
        // A thread counts as a sender if any frame of its stack belongs to ClientDisplaySocket
        // itself; frames of its nested classes carry a $-suffixed name and do not match.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
                .anyMatch(frame -> frame.getClassName().equals(ClientDisplaySocket.class.getName())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() {
        Activity login = launch();
        signIn(login, "shop01", "not-it", "1001", "1001-pass");
        String expected = login.getString(R.string.http_error_account_password);
        // The refusal arrives asynchronously, so the looper is run until the toast shows the
        // expected text.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Starts the activity the manifest names as the launcher. */
    private static Activity launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return kept(Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                    .asSubclass(Activity.class), main));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the sign-in to open the selling screen, and opens it. */
    private static Activity mainFrom(Activity login) {
        // peek leaves the start recorded; get then removes it, so a second call returns the next
        // start, if any.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return kept(Robolectric.buildActivity(MainActivity.class, intent));
    }

    private static <T extends Activity> T kept(ActivityController<T> screen) {
        // setup runs the activity through create, start and resume before the controller is
        // recorded for teardown.
        mains.add(screen.setup());
        return screen.get();
    }

    private static void signIn(Activity screen, String account, String password, String job, String cashierPassword) {
        // A null account means a cashier-only screen: the account and password fields are not
        // touched, and the password argument is ignored.
        if (account != null) {
            ((EditText) screen.findViewById(R.id.account_et)).setText(account);
            ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        }
        ((EditText) screen.findViewById(R.id.job_number_et)).setText(job);
        ((EditText) screen.findViewById(R.id.cashier_password_et)).setText(cashierPassword);
        // The click only sends the request; the callers wait for its answer with waitFor or
        // mainFrom.
        screen.findViewById(R.id.test_btn).performClick();
    }

    /** The requests and the sync answer on the main looper: run it until done. */
    private static void waitFor(BooleanSupplier done) {
        // Same bounded loop as elsewhere: idle the main looper, sleep 10 ms, give up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // done is checked once more after the loop, so a condition met at the deadline still
        // passes; the message carries the latest toast to show why a wait failed.
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
