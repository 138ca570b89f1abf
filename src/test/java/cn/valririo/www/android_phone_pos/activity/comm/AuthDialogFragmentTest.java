/*
 * Shows the cashier authorisation dialog over a refund-mode activity after a signed-in sync and
 * checks that a wrong password shows the error, while the right one calls the callback with the
 * matched cashier. The callback stores that cashier in a field the test reads, and a local waitFor
 * runs the main looper until each answer has arrived.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.db.DbHelper;

import cn.valririo.www.android_phone_pos.activity.main.PopRefundModeActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCashier;
import standin.server.StandInServer;

/** The cashier authorisation dialog checks the job number and password against the cashier table. */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogFragmentTest {

    /**
     * Null until onAuthorized runs; each test instance starts with it unset.
     */
    private SdkCashier authorized;
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn(); // the sync fills the cashier table the dialog checks
    }

    @After
    public void stopServer() {
        server.stop();
        // Signs out after the server stops, so the next test starts signed out.
        SeedSignIn.signOut();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneAuthorizes() {

        PopRefundModeActivity host = Robolectric.buildActivity(PopRefundModeActivity.class).setup().get();
        AuthDialogFragment dialog = AuthDialogFragment.newInstance(-1L);
        dialog.setCallback(new AuthDialogFragment.CashierAuthCallback() {
            @Override
            public void onAuthorized(SdkCashier c) {
                authorized = c;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(host);
        // Idling the main looper lets the dialog fragment's transaction run, so getDialog returns
        // the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        TextView error = shown.findViewById(R.id.auth_error_tv);

        ((EditText) shown.findViewById(R.id.job_number_tv)).setText("1001");
        ((EditText) shown.findViewById(R.id.password_tv)).setText("wrong");
        shown.findViewById(R.id.ok_btn).performClick();
        // On a wrong password the error view turns visible with the password error text, the
        // callback is not called and the dialog stays added, so the same dialog takes the second
        // try.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.cashier_password_error), error.getText().toString());
        assertNull(authorized);
        assertTrue(dialog.isAdded());

        ((EditText) shown.findViewById(R.id.password_tv)).setText("1001-pass");
        // Only the password changes; job number 1001 is still in its field.
        shown.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> authorized != null);
        assertEquals("1001", authorized.getJobNumber());
    }

    /** The check runs off the main thread and answers on it: run the main looper until it has. */
    private static void waitFor(BooleanSupplier done) {
        // Gives up after five seconds without failing; the assertions after each call report what
        // did not happen.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background check time to post its answer to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
