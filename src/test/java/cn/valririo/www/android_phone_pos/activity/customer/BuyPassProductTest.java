package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.common.RamStatic;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import standin.server.StandInServer;

/** Buying a pass card: a card must be picked first; paid in cash, the server gives the customer the card and the screen returns the customer's cards. */
@RunWith(RobolectricTestRunner.class)
public class BuyPassProductTest {
    private StandInServer server;

    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
    }

    @After
    public void stopServer() {
        main.pause().stop().destroy();
        SeedSignIn.emptySyncedTables();
        server.stop();
    }

    /** The cash pay method the sign-in loaded. */
    private static SdkCustomerPayMethod cash() {
        for (SdkCustomerPayMethod method : RamStatic.customerPayMethods) {
            if (method.getCode() == 1) {
                return method;
            }
        }
        throw new AssertionError("no cash pay method");
    }

    private static Button firstButton(View view) {
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCardPaidInCashIsTheCustomers() throws Exception {
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.goToBuyPassProduct(host, customer); // as the customer's pass-card list opens it
        Intent opened = shadowOf(host).getNextStartedActivity();
        ActivityController<BuyPassProductActivity> controller = Robolectric.buildActivity(BuyPassProductActivity.class, opened).setup();
        BuyPassProductActivity activity = controller.get();
        try {
            activity.findViewById(R.id.ok_buy_tv).performClick();
            assertEquals(activity.getString(R.string.select_pass_product_first), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            ListView list = activity.findViewById(R.id.pass_product_ls);
            assertEquals(2, list.getAdapter().getCount()); // the store's Ten coffees and Five washes
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // the pay-method screen answers: cash, no receipt
            activity.onActivityResult(39, Activity.RESULT_OK, new Intent()
                    .putExtra("payType", cash()).putExtra("have2Print", false));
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
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // the customer's cards as the server now answers them, the bought one named from the shop's pass product
            List<CheckedPassProduct> returned = (List<CheckedPassProduct>) shadowOf(activity).getResultIntent().getSerializableExtra("passProducts");
            boolean bought = false;
            for (CheckedPassProduct card : returned) {
                bought |= card.getPassProduct().getPassProductUid() == 5101 && "Ten coffees".equals(card.getPassProduct().getProductName());
            }
            assertTrue(bought);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
