/*
 * Drives a store-area stock-taking from area selection through the confirm screen and the
 * plan-name editor under Robolectric. It runs against a server started from the seed, after a
 * sign-in whose sync brings in the products. Areas load in the background, so the test polls until
 * the list has an adapter. It then checks that an empty area is refused and that create does
 * nothing before a pick. After the plan is renamed through the editor's result, create must finish
 * with RESULT_OK and leave AppSession.currentPlan holding the new name and the picked area as its
 * first scope.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeAreaCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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


import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PlanNameEditActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.data.area.AreaProductRepository;
import cn.valririo.www.data.area.AreaRuleRepository;
import session.AppSession;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** A store-area stock-taking: the areas come from the server; an empty area can't be picked; a picked one becomes the plan under way. */
@RunWith(RobolectricTestRunner.class)
public class StoreAreaCheckCreateTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn(); // the seed's products (the front shelf's two) come with the sign-in's sync
    }

    @After
    public void stopServer() {
        server.stop();
        // The area tables, their sync versions and both in-memory repositories are cleared
        // together, so the next test begins with none of the area data this one synced.
        DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productAreaRule");
        DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS productAreaRuleItem");
        DbHelper.resetSyncVersion("productAreaRule");
        DbHelper.resetSyncVersion("productAreaRuleItem");
        AreaRuleRepository.INSTANCE.clear();
        AreaProductRepository.INSTANCE.clear();
        AppSession.reset();
    }

    @Test
    public void aPickedAreaBecomesThePlanUnderWay() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StoreAreaSelectActivity.class).putExtra("PLAN_NAME", "Area count");
        ActivityController<StoreAreaSelectActivity> controller = Robolectric.buildActivity(StoreAreaSelectActivity.class, start).setup();
        StoreAreaSelectActivity select = controller.get();
        ActivityController<StoreAreaCheckCreateConfirmActivity> confirmController = null;
        ActivityController<PlanNameEditActivity> editorController = null;
        try {
            ListView lv = select.findViewById(R.id.lv);
            // Waits up to 250 times at 20 ms, about 5 seconds, idling the main looper so the areas
            // fetched in the background reach the list.
            for (int i = 0; i < 250 && lv.getAdapter() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, lv.getAdapter().getCount()); // Front shelf (2 products), Back room (none)

            // Position 1 is the area without products: tapping it only shows the toast and selects
            // nothing, as the create press after it starts no screen.
            lv.performItemClick(null, 1, 1);
            assertEquals(select.getString(R.string.store_area_has_no_product), ShadowToast.getTextOfLatestToast());
            select.findViewById(R.id.create_btn).performClick();
            assertNull(shadowOf(select).getNextStartedActivity()); // nothing picked yet

            // Position 0 picks the front shelf, and create then starts the confirm screen.
            lv.performItemClick(null, 0, 0);
            select.findViewById(R.id.create_btn).performClick();
            Intent confirm = shadowOf(select).getNextStartedActivity();
            assertEquals(StoreAreaCheckCreateConfirmActivity.class.getName(), confirm.getComponent().getClassName());

            confirmController = Robolectric.buildActivity(StoreAreaCheckCreateConfirmActivity.class, confirm).setup();
            StoreAreaCheckCreateConfirmActivity screen = confirmController.get();
            Thread.sleep(600); // past the app-wide double-tap guard
            // the name is changed in the plan-name editor; an empty one is refused
            screen.findViewById(R.id.name_ll).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
            // The name row opens the editor for a result with request code 185, and the editor
            // shows the name passed in with PLAN_NAME.
            assertEquals(185, edit.requestCode);
            editorController = Robolectric.buildActivity(PlanNameEditActivity.class, edit.intent).setup();
            PlanNameEditActivity editor = editorController.get();
            android.widget.EditText name = editor.findViewById(R.id.name_et);
            assertEquals("Area count", name.getText().toString());
            // A name of a single space is refused with the empty-name toast.
            name.setText(" ");
            editor.findViewById(R.id.ok_btn).performClick();
            assertEquals(editor.getString(R.string.plan_name_empty), ShadowToast.getTextOfLatestToast());
            name.setText("Front shelf count");
            editor.findViewById(R.id.ok_btn).performClick();
            assertTrue(editor.isFinishing());
            // The editor's result has to be handed back by hand; only then does the confirm screen
            // show the new name.
            shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            assertEquals("Front shelf count", ((android.widget.TextView) screen.findViewById(R.id.project_name_tv)).getText().toString());
            // Waits out the guard again before the second tap on this screen.
            Thread.sleep(600);
            screen.findViewById(R.id.create_btn).performClick();

            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertNotNull(AppSession.currentPlan);
            assertEquals(-9997, AppSession.currentPlan.getPlanType());
            assertEquals("Front shelf count", AppSession.currentPlan.getPlanName());
            // The plan's first scope carries entity key 7001, the area picked at position 0.
            assertEquals(7001L, AppSession.currentPlan.getScopes().get(0).getEntityKey());
        } finally {
            controller.pause().stop().destroy();
            // The later controllers stay null if an assertion failed before they were built, so
            // each is checked before it is destroyed.
            if (confirmController != null) {
                confirmController.pause().stop().destroy();
            }
            if (editorController != null) {
                editorController.pause().stop().destroy();
            }
        }
    }
}
