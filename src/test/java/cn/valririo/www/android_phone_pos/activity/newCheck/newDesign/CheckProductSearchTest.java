/*
 * Walks from the main screen to the template check's product search under Robolectric, against a
 * server started from the seed. The main screen receives a result as if entry 6 had been chosen
 * from the menu, which starts the template list. There the "Drinks shelf" template is picked by
 * name, and its check screen's search icon starts the search screen. Keywords are submitted
 * through the search action. Every controller built is destroyed in the finally block, and
 * AppSession is reset in tearDown.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.widget.ListView;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.StockTakingTemplateSelectActivity;
import standin.server.StandInServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.TemplateCheckActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import session.AppSession;

/** The product search of the seed's template stock-taking (menu 6, "Drinks shelf"): a keyword outside the template finds nothing; a template product found goes to the count screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductSearchTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        // Clears AppSession's static state so the next test does not start with this sign-in.
        AppSession.reset();
        server.stop();
    }

    private static void search(CheckProductSearchActivity screen, String keyword) {
        EditText keywordEt = screen.findViewById(R.id.keyword_et);
        keywordEt.setText(keyword);
        // The search editor action submits the keyword; idling the main looper lets the search
        // finish and then show its toast or start the next screen.
        keywordEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTemplateProductFoundGoesToTheCountScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        // Delivers request code 7 with extra menu=6 to the main screen, as the menu screen's
        // result would, and the main screen answers by starting the template list.
        shadowOf(main.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 6));
        shadowOf(Looper.getMainLooper()).idle();
        StockTakingTemplateSelectActivity templates = Robolectric.buildActivity(StockTakingTemplateSelectActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView names = templates.findViewById(R.id.list_ls);
        // The template's position is found by name, so the test does not depend on the order in
        // which the seed lists templates.
        int drinks = 0;
        while (!"Drinks shelf".equals(names.getAdapter().getItem(drinks))) {
            drinks++;
        }
        names.performItemClick(null, drinks, drinks);
        ActivityController<TemplateCheckActivity> templateController = Robolectric.buildActivity(TemplateCheckActivity.class,
                shadowOf(templates).getNextStartedActivity()).setup();
        TemplateCheckActivity template = templateController.get();
        template.findViewById(R.id.search_iv).performClick();
        Intent opened = shadowOf(template).getNextStartedActivity();
        assertEquals(CheckProductSearchActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<CheckProductSearchActivity> controller = Robolectric.buildActivity(CheckProductSearchActivity.class, opened).setup();
        CheckProductSearchActivity screen = controller.get();
        // The searches run inside try so all three controllers are destroyed even when an
        // assertion fails.
        try {
        search(screen, "Chips"); // the seed's Potato Chips: not in the Drinks template
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.product_not_found), ShadowToast.getTextOfLatestToast());
        // A product that is not found starts no screen, beyond showing the toast.
        assertNull(shadowOf(screen).getNextStartedActivity());

        search(screen, "Orange"); // the only match is picked at once
        Intent count = shadowOf(screen).getNextStartedActivity();
        // The count screen is matched by its class name string, and the found product travels as a
        // serialized Product in the finalProduct extra.
        assertEquals("cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.MultiCheckActivity", count.getComponent().getClassName());
        assertEquals("Orange Juice 1L", ((Product) count.getSerializableExtra("finalProduct")).getSdkProduct().getName());
        } finally {
            // both screens leave the shared event bus
            controller.pause().stop().destroy();
            templateController.pause().stop().destroy();
            main.pause().stop().destroy();
        }
    }
}
