package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import app.db.CheckProductDao;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.MultiCheckActivity;
import org.robolectric.shadows.ShadowActivity;
import android.widget.EditText;
import standin.server.StandInServer;

/** Stock-taking on the seed's template from menu 6: its products listed, one out of scope named; nothing counted is not committed; a count is submitted and written to the local stock. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCheckTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Starts the server with the seed data, which the template, its products and the barcodes
        // all come from.
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        // Stops this test's server so the next test's server starts from the seed again.
        server.stop();
    }

    @Test
    public void theSeedsTemplateChosenFromMenuSixListsItsProductsAndNamesOneOutOfScope() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        // Stays null if opening the check fails, so finally destroys only main.
        ActivityController<TemplateCheckActivity> checkScreen = null;
        try {
            checkScreen = TemplateCheckPopupsTest.openDrinksCheck(main);
            TemplateCheckActivity check = checkScreen.get();
            // the Drinks category's products, but its case (a case is counted through its items)
            assertEquals(2, ((ListView) check.findViewById(R.id.lv)).getAdapter().getCount());

            // the chips are no drink: scanned, they are named out of the check's scope
            main.pause(); // the selling screen is behind the check and takes no scan
            // This barcode belongs to a product outside the Drinks template.
            BusProvider.getInstance().post(new InputEvent(0, "6900000000035"));
            TemplateCheckPopupsTest.idle();
            // The out-of-scope notice is started with startActivity rather than for a result, so
            // it is read from the plain started-activity queue.
            Intent notInScope = shadowOf(check).getNextStartedActivity();
            assertEquals(PopProductNotInScopeActivity.class.getName(), notInScope.getComponent().getClassName());
            // The scanned product travels as a Serializable extra under "product"; its SDK product
            // carries the name.
            assertEquals("Potato Chips", ((Product) notInScope.getSerializableExtra("product")).getSdkProduct().getName());
        } finally {
            if (checkScreen != null) {
                checkScreen.pause().stop().destroy();
            }
            main.stop().destroy();
        }
    }

    @Test
    public void aCountIsSubmittedAndWrittenLocally() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        ActivityController<TemplateCheckActivity> checkScreen = null;
        try {
            checkScreen = TemplateCheckPopupsTest.openDrinksCheck(main);
            TemplateCheckActivity check = checkScreen.get();
            // Ok is pressed before anything has been counted.
            check.findViewById(R.id.ok_btn).performClick();
            assertNull(shadowOf(check).getNextStartedActivity()); // nothing counted: the commit screen does not open

            // Water 500ml scanned and 42 typed, then committed on the commit screen
            main.pause(); // the selling screen is behind the check and takes no scan
            // The same Water barcode that TemplateCheckPopupsTest scans.
            BusProvider.getInstance().post(new InputEvent(0, "6900000000011"));
            TemplateCheckPopupsTest.idle();
            // The count screen is opened for a result; its intent is reused to build it and to
            // answer it.
            ShadowActivity.IntentForResult opened = shadowOf(check).getNextStartedActivityForResult();
            MultiCheckActivity count = Robolectric.buildActivity(MultiCheckActivity.class, opened.intent).setup().get();
            ((EditText) count.findViewById(R.id.qty_et)).setText("42");
            count.findViewById(R.id.ok_btn).performClick();
            // Hands the count of 42 back to the check; the idle that follows lets the check record
            // it before ok is pressed again.
            shadowOf(check).receiveResult(opened.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
            TemplateCheckPopupsTest.idle();
            // With one product counted, ok now opens the commit screen for a result with request
            // code 408.
            check.findViewById(R.id.ok_btn).performClick();
            TemplateCheckPopupsTest.idle();
            ShadowActivity.IntentForResult commit = shadowOf(check).getNextStartedActivityForResult();
            assertEquals(408, commit.requestCode);
            // The commit screen's class is read from the intent's component, so the test builds
            // whatever class the check started without naming it.
            android.app.Activity commitScreen = Robolectric.buildActivity(
                    (Class<? extends android.app.Activity>) Class.forName(commit.intent.getComponent().getClassName()), commit.intent).setup().get();
            commitScreen.findViewById(R.id.ok_btn).performClick();
            // Returns the commit screen's result to the check; the idle that follows lets the
            // check write the count to the local stock.
            shadowOf(check).receiveResult(commit.intent, shadowOf(commitScreen).getResultCode(), shadowOf(commitScreen).getResultIntent());
            TemplateCheckPopupsTest.idle();

            // compareTo is used because BigDecimal.equals also compares scale: 42 and 42.00
            // compare as 0 but are not equal. 3001 is the product uid that the seed gives this
            // barcode.
            assertEquals(0, new BigDecimal("42").compareTo(ProductTable.getInstance().findStock(3001)));
        } finally {
            if (checkScreen != null) {
                checkScreen.pause().stop().destroy();
            }
            main.stop().destroy();
            // Empties the stored check products so the count of 42 does not reach another test.
            CheckProductDao.getInstance().clearAll();
        }
    }
}
