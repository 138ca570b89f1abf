package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Adding a customer: the form is checked, sent to the server, and the new customer joins the sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void pressDialogButton(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            LoadingDialog dialog = (LoadingDialog) activity.getFragmentManager()
                    .findFragmentByTag(LoadingDialog.class.getName());
            Dialog shown = dialog == null ? null : dialog.getDialog();
            Button ok = shown == null ? null : firstButton(shown.getWindow().getDecorView());
            if (ok != null) {
                ok.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no answer shown");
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
    public void aNewCustomerIsSavedAndBecomesTheSalesCustomer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCustomerAdd(from);
        Intent opened = shadowOf(from).getNextStartedActivity();
        CustomerAddActivity activity = Robolectric.buildActivity(CustomerAddActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.card_num_et)).setText("C3001");
        ((EditText) activity.findViewById(R.id.name_et)).setText("Bob Stone");
        activity.findViewById(R.id.action_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no phone number: refused on the form
        assertNotNull(((EditText) activity.findViewById(R.id.tel_et)).getError());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.tel_et)).setText("13800000009");
        Thread.sleep(600); // past the double-click guard
        activity.findViewById(R.id.action_tv).performClick();
        pressDialogButton(activity);

        assertTrue(activity.isFinishing());
        assertEquals("Bob Stone", RamStatic.sdkUserState.state.customer.getName());
        assertTrue(RamStatic.sdkUserState.state.customer.getUid() > 0);
    }
}
