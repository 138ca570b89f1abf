/*
 * Drives ProductSearchActivity under Robolectric against a local server started from seed data,
 * after a sign-in that the main screen uses to start a sale. Each test opens the search with a
 * target extra, types a barcode and fires the IME search action. It then checks where the found
 * product went: back to the caller as a result intent, into a started label-print screen, or onto
 * the cart's salingPlus list. The after step stops the server, empties the cart and signs out,
 * because that state lives in RamStatic and outlasts a single test.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import standin.server.StandInServer;

/** Product search: what a found product becomes depends on the target the caller gives. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        // The server is started before sign-in so that the sign-in and every later search have a
        // server to reach.
        server = SeedSignIn.startServer();
        Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup(); // the main screen starts the sale
    }

    @After
    public void stopServer() {
        server.stop();
        // RamStatic is static, so without this the cart test's size-1 assertion would also count
        // products left over from an earlier test.
        RamStatic.sdkUserState.clearShoppingCart();
        SeedSignIn.signOut();
    }

    private ProductSearchActivity search(int target, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class).putExtra("target", target);
        ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
        EditText keywordEt = activity.findViewById(R.id.keyword_et);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the posted search work, so the result code or started
        // activity exists before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFoundProductGoesBackToTheCallerAndAnUnknownCodeIsNotReturned() {
        ProductSearchActivity activity = search(1004, "6900000000028");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The seed maps barcode 6900000000028 to product uid 3002, which target 1004 returns in
        // the "product" extra with RESULT_OK.
        assertEquals(3002L, ((Product) shadowOf(activity).getResultIntent().getSerializableExtra("product")).getSdkProduct().getUid());

        ProductSearchActivity unknown = search(1004, "123456");
        // For the unknown code "123456" the screen stays open, and its inputEnabled flag reads
        // false after the search.
        assertFalse(unknown.isFinishing());
        assertFalse(unknown.inputEnabled);
    }

    @Test
    public void theLabelTargetOpensLabelPrintingAndTheCartTargetSells() {
        ProductSearchActivity activity = search(1001, "6900000000011");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopProductLabelPrintActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3001L, ((Product) opened.getSerializableExtra("product")).getSdkProduct().getUid());

        // the cart target hands the product to the selling chain, which puts it on the cart being sold
        search(1000, "6900000000028");
        // Target 1000 starts nothing to inspect; the product shows up as the only entry on the
        // cart being sold.
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals(3002L, RamStatic.sdkUserState.state.salingPlus.get(0).getSdkProduct().getUid());
    }
}
