package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.activity.customer.CustomerScreens.answerLoadingDialog;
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
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** Editing a customer: the form is filled from the customer, checked, and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn();
    }

    /**
     * The uid is the only input that varies between calls: 2001 is the seed's customer, and 999 is
     * a uid the server is not expected to know.
     */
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



    @Test
    public void editedCustomerIsSavedOnTheServerAndReturnedToTheDetail() throws Exception {
        CustomerEditActivity activity = open(2001);
        assertEquals("Alice Green", ((EditText) activity.findViewById(R.id.name_et)).getText().toString());
        // The card number is shown but not editable, so edits here cannot change it.
        assertFalse(activity.findViewById(R.id.card_num_et).isEnabled());

        ((EditText) activity.findViewById(R.id.name_et)).setText("Alice Brown");
        ((EditText) activity.findViewById(R.id.remark_et)).setText("prefers oat milk");
        activity.findViewById(R.id.action_tv).performClick();
        answerLoadingDialog(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved customer comes back as an SdkCustomer under the same "sdkCustomer" key the
        // screen was opened with.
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
        // Idle so the click's posted work has run before the field's error is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(name.getError());
        assertFalse(activity.isFinishing());

        // The unknown customer passes the form check, so the refusal can only come from the
        // server's answer.
        CustomerEditActivity unknown = open(999);
        unknown.findViewById(R.id.action_tv).performClick();
        answerLoadingDialog(unknown);
        // Even after the loading dialog is answered, a save the server refused must not finish the
        // screen.
        assertFalse(unknown.isFinishing());
    }
}
