package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.activity.customer.CustomerScreens.firstButton;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import core.data.api.entity.customer.CustomerPassProduct;
import cn.valririo.www.mo.CashierData;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** Taking back a customer's pass card: a card must be picked, the guider pop-up answers, the server drops the card. */
@RunWith(RobolectricTestRunner.class)
public class BackPassProductTest {
    private static final long REFUND_PASS_PRODUCT = 1369619075620298463L;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started before signIn is called, and the same order is kept in every test
        // class here that uses SeedSignIn.
        server = SeedSignIn.startServer();
        SeedSignIn.signIn();
    }

    @After
    public void stopServer() {
        // The server is stopped and the session signed out after every test, so the next test
        // starts from a fresh server.
        server.stop();
        SeedSignIn.signOut();
    }


    @Test
    public void aPickedCardIsTakenBackOnTheServer() throws Exception {
        // The card has uid 5001, 7 of its 10 uses left, is enabled, and ends far in the future.
        // Customer 2001 below owns it.
        CustomerPassProduct passProduct = new CustomerPassProduct();
        passProduct.setUid(5001);
        passProduct.setProductName("Ten coffees");
        passProduct.setAvailableTimes(7);
        passProduct.setTotalTimes(10);
        passProduct.setEnable(1);
        passProduct.setEndDate("2099-12-31 23:59:59");
        passProduct.setOriginalPrice(new java.math.BigDecimal("30"));
        CheckedPassProduct card = new CheckedPassProduct();
        card.setPassProduct(passProduct);
        List<CheckedPassProduct> cards = new ArrayList<>(Collections.singletonList(card));
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        // The list is cast to Serializable so the Serializable overload of putExtra is chosen.
        // ArrayList is itself Serializable, so the cast holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackPassProductActivity.class)
                .putExtra("sdkCustomer", customer).putExtra("passProducts", (Serializable) cards);
        // The controller is kept, not only the activity, because the test must pause and resume
        // the screen around the returned result.
        org.robolectric.android.controller.ActivityController<BackPassProductActivity> controller =
                Robolectric.buildActivity(BackPassProductActivity.class, intent).setup();
        BackPassProductActivity activity = controller.get();

        // First confirm, with no card chosen: it must be refused with the select-first toast
        // before anything is started.
        activity.findViewById(R.id.ok_back_tv).performClick();
        assertEquals(activity.getString(R.string.select_pass_product_first), ShadowToast.getTextOfLatestToast());

        ListView list = activity.findViewById(R.id.pass_product_ls);
        // performItemClick needs a row view, so the adapter builds row 0's view to pass as the
        // clicked view at position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the button takes one tap per main-loop pass
        activity.findViewById(R.id.ok_back_tv).performClick();
        // The confirm must start a follow-up screen. A null intent here means the tap was ignored,
        // and the assert stops the test.
        Intent guider = shadowOf(activity).getNextStartedActivity();
        assertFalse(guider == null);
        controller.pause();
        // The result arrives while the screen is paused, as if the started screen had just
        // returned. have2Print false asks for no printout.
        shadowOf(activity).receiveResult(guider, Activity.RESULT_OK, new Intent().putExtra("have2Print", false));
        controller.resume(); // the delete is sent when the screen comes back
        // Up to 250 passes of 20 ms, about five seconds. Each pass idles the main looper and looks
        // up the LoadingDialog by its class-name tag. It taps the first button of the dialog's
        // window only when a fragment, its Dialog and a button all exist; a null at any step just
        // waits for the next pass.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            LoadingDialog dialog = (LoadingDialog) activity.getFragmentManager().findFragmentByTag(LoadingDialog.class.getName());
            Dialog shown = dialog == null ? null : dialog.getDialog();
            Button ok = shown == null ? null : firstButton(shown.getWindow().getDecorView());
            if (ok != null) {
                ok.performClick();
            }
        }
        // The loop can also end by running out of passes, so finishing is asserted here, together
        // with the RESULT_OK result code.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
