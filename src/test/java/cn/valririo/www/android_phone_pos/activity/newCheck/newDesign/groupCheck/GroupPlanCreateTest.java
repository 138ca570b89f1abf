/*
 * Checks the confirm screen that creates a sub-plan of a group stock-taking. The screen reads its
 * target from GroupCheckState.plan and, on success, leaves the plan and its participant in both
 * GroupCheckState and AppSession. setUp signs in through the main screen so that
 * RamStatic.categoryOptions hold the seed's categories, and it stores a quantity of 2 for category
 * 2001. The test first sets uid 8999, which the server refuses, then 8001, pressing create each
 * time. tearDown clears every static it touched.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.common.RamStatic;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.GroupCheckState;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCategoryOption;
import session.AppSession;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** A sub-plan of a group stock-taking: refused under a plan the server doesn't know; created under the group plan, which then is under way. */
@RunWith(RobolectricTestRunner.class)
public class GroupPlanCreateTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        // the main screen the sign-in opens loads the seed's categories
        Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.main.MainActivity.class, SeedSignIn.signIn()).setup().pause().stop().destroy();
        // The shared map gives category 2001 a quantity of 2, and the confirm screen's first row
        // reads it back as "2".
        GroupCheckState.categoryQty.put(2001L, 2L);
    }

    @After
    public void stopServer() {
        server.stop();
        // These statics outlive the test, so leaving them set would carry this plan and
        // participant into other tests.
        GroupCheckState.plan = null;
        GroupCheckState.participant = null;
        GroupCheckState.categoryQty.clear();
        AppSession.reset();
    }

    private static void settle(Activity screen) throws InterruptedException {
        // Polls up to 150 times at 20 ms, about 3 seconds, idling the main looper each time so
        // background replies are delivered. It stops early once the screen finishes and otherwise
        // just returns, so callers assert the outcome themselves.
        for (int i = 0; i < 150 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSubPlanIsCreatedUnderTheGroupPlan() throws Exception {
        ArrayList<SdkCategoryOption> categories = new ArrayList<>();
        // The options are chosen by category name from those the sign-in loaded, so the screen
        // receives the app's own objects.
        for (SdkCategoryOption option : RamStatic.categoryOptions) {
            if ("Drinks".equals(option.getSdkCategory().getName())) {
                categories.add(option); // the seed's Drinks, as the sign-in loaded it
            }
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupPprojectCreateConfirmActivity.class)
                .putExtra("PLAN_NAME", "Drinks count").putExtra("subprojectCategories", categories);

        SyncStockTakingPlan unknown = new SyncStockTakingPlan();
        unknown.setUid(8999L);
        GroupCheckState.plan = unknown;
        ActivityController<GroupPprojectCreateConfirmActivity> controller = Robolectric.buildActivity(GroupPprojectCreateConfirmActivity.class, start).setup();
        GroupPprojectCreateConfirmActivity screen = controller.get();
        try {
            ListView lv = screen.findViewById(R.id.lv);
            // The adapter's first row is built directly so its quantity field can be read.
            TextView qty = lv.getAdapter().getView(0, null, lv).findViewById(R.id.qty_tv);
            assertEquals("2", qty.getText().toString());

            screen.findViewById(R.id.create_btn).performClick();
            settle(screen);
            assertFalse(screen.isFinishing()); // no such group plan: the screen stays
            assertTrue(ShadowToast.showedToast("no such group plan"));

            SyncStockTakingPlan group = new SyncStockTakingPlan();
            group.setUid(8001L);
            GroupCheckState.plan = group;
            Thread.sleep(600); // past the double-tap guard
            screen.findViewById(R.id.create_btn).performClick();
            settle(screen);

            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Uid 8001 stays as set, but the plan now holds a child named after the intent's
            // PLAN_NAME, and that same object is AppSession's current plan.
            assertEquals(8001L, GroupCheckState.plan.getUid());
            assertEquals("Drinks count", GroupCheckState.plan.getChildrenPlans().get(0).getPlanName());
            assertSame(GroupCheckState.plan, AppSession.currentPlan);
            assertNotNull(GroupCheckState.participant); // the join was answered, not refused or dropped
            assertSame(GroupCheckState.participant, AppSession.currentParticipant);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
