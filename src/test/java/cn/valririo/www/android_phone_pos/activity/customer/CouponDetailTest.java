package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import standin.server.StandInServer;

/**
 * A customer coupon's detail, from the customer's detail (the seed's Alice Green): her mug coupon, backed by the
 * store's coupon rule, is used; her expired spring coupon cannot be.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {
    private StandInServer server;
    /**
     * Controllers are kept in the order they were opened. tearDown walks the list backwards, so
     * the newest screen is destroyed before the screens beneath it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the server is started here. Sign-in happens inside the test, because signIn returns
        // the intent that opens the main screen.
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume. The idle that follows runs
        // whatever those steps posted to the main looper, so the views are filled before the
        // screen is handed back.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Taps the view of id on screen until it starts a screen (its data comes from the server); what it started. */
    private static Intent tapUntilStarted(Activity screen, int id) {
        // The deadline is 20 seconds. If nothing is started by then, null is returned and the next
        // open gets a null intent.
        long end = System.currentTimeMillis() + 20000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // The view is tapped again on each pass, because a tap made before the server data
            // arrives may start nothing. Idling before the check lets posted callbacks start the
            // screen.
            screen.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aValidCouponBackedByAStoreRuleIsUsedAndAnExpiredOneNever() {
        MainActivity main = open(MainActivity.class, SeedSignIn.signIn());
        CustomerSearchActivity search = open(CustomerSearchActivity.class, tapUntilStarted(main, R.id.right_iv));
        ((EditText) search.findViewById(R.id.customer_search_et)).setText("13800000001");
        CustomerDetailActivityNew detail = open(CustomerDetailActivityNew.class, tapUntilStarted(search, R.id.search_btn));
        CustomerCouponSelectActivity list = open(CustomerCouponSelectActivity.class, tapUntilStarted(detail, R.id.coupon_ll));
        ListView rows = list.findViewById(R.id.list_ls);

        // Row 1 is the expired coupon: its details must show the expired label on a disabled use
        // button.
        shadowOf(rows).performItemClick(1);
        PopCouponDetailActivity expired = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertFalse(expired.findViewById(R.id.useTv).isEnabled());
        assertEquals(expired.getString(R.string.expired), ((TextView) expired.findViewById(R.id.useTv)).getText().toString());

        shadowOf(rows).performItemClick(0);
        PopCouponDetailActivity valid = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The valid coupon's code on the detail screen must match the code returned under
        // args_coupon after use is tapped.
        assertEquals("MUG-25-0001", ((TextView) valid.findViewById(R.id.codeTv)).getText().toString());
        valid.findViewById(R.id.useTv).performClick();
        assertTrue(valid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(valid).getResultCode());
        assertEquals("MUG-25-0001", ((CustomerPromotionCoupon) shadowOf(valid).getResultIntent().getSerializableExtra("args_coupon")).getCode());
    }
}
