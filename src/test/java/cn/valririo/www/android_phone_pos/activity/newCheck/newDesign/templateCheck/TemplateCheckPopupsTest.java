package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.db.CheckProductDao;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.MultiCheckActivity;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import android.widget.EditText;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** The template check's popups: the category row narrows the list; a scanned product's count is typed and kept. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCheckPopupsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // SeedSignIn starts the server on its seed data before any screen is built, because the
        // screens talk to it during setup.
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        // Stops this test's server, so the next test starts its own server from the seed.
        server.stop();
    }

    /**
     * Runs the main looper 100 times with a 20 ms sleep before each run, about two seconds in all,
     * so results posted from background work are handled on the main thread. The count is fixed
     * and nothing ends the loop early, so a flow that takes longer is still pending when the
     * caller asserts.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the category row, then the selector's row named label; the answer goes back to the check. */
    private static void choose(TemplateCheckActivity check, String label) {
        check.findViewById(R.id.ctg_select_ll).performClick();
        // The check asks for the selector with startActivityForResult; the recorded request gives
        // both the intent and the request code needed to answer it.
        ShadowActivity.IntentForResult opened = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(ProductCategoryTreeSelectorActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The answer goes back with this same request, so the check must have asked with code 305.
        assertEquals(305, opened.requestCode);
        // The selector is built from the check's own intent, so it sees whatever extras the check
        // sent.
        ProductCategoryTreeSelectorActivity selector = Robolectric.buildActivity(ProductCategoryTreeSelectorActivity.class, opened.intent).setup().get();
        ListView rows = selector.findViewById(R.id.data_ls);
        // Walks the selector's rows until one equals label; the loop has no upper bound, so label
        // must be one of the rows.
        int row = 0;
        while (!label.equals(rows.getAdapter().getItem(row))) {
            row++;
        }
        // A click with no view and with position and id both set to the row is enough to make the
        // selector record its result.
        rows.performItemClick(null, row, row);
        // Delivers the selector's result code and intent to the check as if the selector had
        // finished, using the request the check made.
        shadowOf(check).receiveResult(opened.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Opens menu 6 on the signed-in main screen and checks the seed's Drinks shelf template (TemplateCheckTest too). */
    static ActivityController<TemplateCheckActivity> openDrinksCheck(ActivityController<MainActivity> main) throws Exception {
            // Gives the main screen a result for request code 7 with extra "menu" = 6, and main
            // then starts the template list.
            shadowOf(main.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 6));
            // Lets main handle the result and start the next screen before that screen is read.
            idle();
            StockTakingTemplateSelectActivity templates = Robolectric.buildActivity(StockTakingTemplateSelectActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            // Looks for the row named "Drinks shelf" with the same unbounded search as choose, so
            // the seed must contain that template.
            ListView names = templates.findViewById(R.id.list_ls);
            int drinks = 0;
            while (!"Drinks shelf".equals(names.getAdapter().getItem(drinks))) {
                drinks++;
            }
            names.performItemClick(null, drinks, drinks);
            // Choosing a template starts the check screen, which is built from that intent; the
            // idle that follows lets it load its product list.
            ActivityController<TemplateCheckActivity> check = Robolectric.buildActivity(TemplateCheckActivity.class,
                    shadowOf(templates).getNextStartedActivity()).setup();
            idle();
            return check; // destroyed by the caller: a check left open would take the next test's answers
    }

    @Test
    public void aChosenCategoryNarrowsTheTemplatesListAndAllCategoriesWidensItAgain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        // Stays null if opening the check throws, so finally then destroys only main.
        ActivityController<TemplateCheckActivity> checkScreen = null;
        try {
            checkScreen = openDrinksCheck(main);
            TemplateCheckActivity check = checkScreen.get();
            ListView list = check.findViewById(R.id.lv);
            // The Drinks shelf template starts with two listed products.
            assertEquals(2, list.getAdapter().getCount());

            choose(check, "Snacks");
            assertEquals("Snacks", ((TextView) check.findViewById(R.id.ctg_name_tv)).getText().toString());
            // After Snacks is chosen, the category label changes and no product of the template is
            // left in the list.
            assertEquals(0, ((ListView) check.findViewById(R.id.lv)).getAdapter().getCount());

            // Choosing the selector's "all categories" row brings back both products.
            choose(check, check.getString(R.string.all_category));
            assertEquals(check.getString(R.string.all_category), ((TextView) check.findViewById(R.id.ctg_name_tv)).getText().toString());
            assertEquals(2, ((ListView) check.findViewById(R.id.lv)).getAdapter().getCount());
        } finally {
            if (checkScreen != null) {
                // The check is torn down before main, in the reverse order of opening.
                checkScreen.pause().stop().destroy();
            }
            main.stop().destroy();
        }
    }

    @Test
    public void aScannedProductsTypedCountIsKeptAsChecked() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        ActivityController<TemplateCheckActivity> checkScreen = null;
        try {
            checkScreen = openDrinksCheck(main);
            TemplateCheckActivity check = checkScreen.get();
            main.pause(); // the selling screen is behind the check and takes no scan
            // A scan reaches the check as an InputEvent posted on the shared bus; this barcode
            // belongs to a product in the template.
            BusProvider.getInstance().post(new InputEvent(0, "6900000000011"));
            idle();
            // A scanned product in the template's scope opens MultiCheckActivity for a count, with
            // request code 103.
            ShadowActivity.IntentForResult opened = shadowOf(check).getNextStartedActivityForResult();
            assertEquals(MultiCheckActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(103, opened.requestCode);
            MultiCheckActivity count = Robolectric.buildActivity(MultiCheckActivity.class, opened.intent).setup().get();
            ((EditText) count.findViewById(R.id.qty_et)).setText("7");
            count.findViewById(R.id.ok_btn).performClick();
            shadowOf(check).receiveResult(opened.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
            idle();

            // The has-checked tab narrows the list to counted products, so only the scanned
            // product is shown.
            check.findViewById(R.id.has_checked_tv).performClick();
            ListView checked = check.findViewById(R.id.lv);
            assertEquals(1, checked.getAdapter().getCount());
        } finally {
            if (checkScreen != null) {
                checkScreen.pause().stop().destroy();
            }
            main.stop().destroy();
            // Empties the stored check products, so the count of 7 does not carry into another
            // test.
            CheckProductDao.getInstance().clearAll();
        }
    }
}
