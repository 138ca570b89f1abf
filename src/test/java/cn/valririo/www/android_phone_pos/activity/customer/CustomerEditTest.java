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

import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCustomer;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Editing a customer: the form is filled from the customer, checked, and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {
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

    private static CustomerEditActivity open(long uid) {
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(uid);
        customer.setNumber("C2001");
        customer.setName("Alice Green");
        customer.setTel("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerEditActivity.class)
                .putExtra("sdkCustomer", customer);
        return Robolectric.buildActivity(CustomerEditActivity.class, intent).setup().get();
    }

    /** Waits for the server's answer, then presses the button of the dialog that shows it. */
    private static void answerLoadingDialog(Activity activity) throws InterruptedException {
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
    public void editedCustomerIsSavedOnTheServerAndReturnedToTheDetail() throws Exception {
        CustomerEditActivity activity = open(2001);
        assertEquals("Alice Green", ((EditText) activity.findViewById(R.id.name_et)).getText().toString());
        assertFalse(activity.findViewById(R.id.card_num_et).isEnabled());

        ((EditText) activity.findViewById(R.id.name_et)).setText("Alice Brown");
        ((EditText) activity.findViewById(R.id.remark_et)).setText("prefers oat milk");
        activity.findViewById(R.id.action_tv).performClick();
        answerLoadingDialog(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SdkCustomer saved = (SdkCustomer) shadowOf(activity).getResultIntent().getSerializableExtra("sdkCustomer");
        assertEquals("Alice Brown", saved.getName());
        assertEquals("prefers oat milk", saved.getRemarks());
    }

    @Test
    public void anEmptyNameOrAnUnknownCustomerIsNotSaved() throws Exception {
        CustomerEditActivity activity = open(2001);
        EditText name = activity.findViewById(R.id.name_et);
        name.setText("");
        activity.findViewById(R.id.action_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(name.getError());
        assertFalse(activity.isFinishing());

        CustomerEditActivity unknown = open(999);
        unknown.findViewById(R.id.action_tv).performClick();
        answerLoadingDialog(unknown);
        assertFalse(unknown.isFinishing());
    }
}
