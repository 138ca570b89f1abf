/*
 * Checks the add-customer screen reached through ActivityLauncher.startCustomerAdd, with server
 * and sign-in handled by the CustomerScreens.SignedIn rule. The first test fills in a card number
 * and name but no phone, and expects an error on the phone field with the screen left open. It
 * then adds a phone and saves, and expects the screen to finish with the new customer set as the
 * sale's customer in RamStatic. The second test follows the avatar tap through the picture-source
 * screen, choosing its first row, and checks the camera intent that comes back.
 */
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.StandInServer;

/** Adding a customer: the form is checked, sent to the server, and the new customer joins the sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddTest {
    @Rule
    public final CustomerScreens.SignedIn signedIn = new CustomerScreens.SignedIn();



    @Test
    public void aNewCustomerIsSavedAndBecomesTheSalesCustomer() throws Exception {
        // A bare Activity serves only as the launcher. The intent startCustomerAdd starts is read
        // back from its shadow, so the test opens the screen with the same intent the app builds.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCustomerAdd(from);
        Intent opened = shadowOf(from).getNextStartedActivity();
        CustomerAddActivity activity = Robolectric.buildActivity(CustomerAddActivity.class, opened).setup().get();
        // Idling runs whatever the screen posted during setup before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.card_num_et)).setText("C3001");
        ((EditText) activity.findViewById(R.id.name_et)).setText("Bob Stone");
        activity.findViewById(R.id.action_tv).performClick();
        // Idle first so any work the click posted has run before the form's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // no phone number: refused on the form
        assertNotNull(((EditText) activity.findViewById(R.id.tel_et)).getError());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.tel_et)).setText("13800000009");
        Thread.sleep(600); // past the double-click guard
        activity.findViewById(R.id.action_tv).performClick();
        // The save goes to the server, and the loading dialog is answered before the finish is
        // checked.
        answerLoadingDialog(activity);

        assertTrue(activity.isFinishing());
        assertEquals("Bob Stone", RamStatic.sdkUserState.state.customer.getName());
        // The name alone could have come from the form, so a positive uid is also required of the
        // sale's customer.
        assertTrue(RamStatic.sdkUserState.state.customer.getUid() > 0);
    }

    @Test
    public void theCameraIsHandedAContentAddressItMayWriteThePhotoTo() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCustomerAdd(from);
        // The launcher's next started intent goes straight into building the add screen, as in the
        // first test.
        CustomerAddActivity activity = Robolectric.buildActivity(CustomerAddActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.customer_avatar_ll).performClick();
        // The started-for-result record keeps the intent, which builds the source screen here and
        // routes its answer back below.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PictureSourceSelectActivity sources = Robolectric.buildActivity(PictureSourceSelectActivity.class, pick.intent).setup().get();
        ((android.widget.ListView) sources.findViewById(R.id.list_ls)).performItemClick(null, 0, 0); // take a photo
        // The source screen's result code and intent are handed to the add screen as though that
        // screen had returned.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(sources).getResultCode(), shadowOf(sources).getResultIntent());

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera must get a content URI to write to, together with write permission for it,
        // rather than a bare file path.
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }
}
