package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** The customer's screens reached from the launcher: sign-in, the main screen's customer icon, a search by phone, her detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        main = open(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        RamStatic.sdkUserState.sellingData.promotionCoupons.clear();
        server.stop();
    }

    @Test
    public void theCustomersCouponsAreListedAndOneOpensItsDetail() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        IntentForResult opened = tapUntilOpened(detail, R.id.coupon_ll, CustomerCouponSelectActivity.class);
        assertEquals(2016, opened.requestCode);
        CustomerCouponSelectActivity list = open(CustomerCouponSelectActivity.class, opened.intent);
        ListView rows = list.findViewById(R.id.list_ls);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(1).toString().contains(list.getString(R.string.expired)));

        // the expired one's detail offers no use
        shadowOf(rows).performItemClick(1);
        PopCouponDetailActivity expired = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("SPRING-5-0001", ((TextView) expired.findViewById(R.id.codeTv)).getText().toString());
        assertTrue(!expired.findViewById(R.id.useTv).isEnabled());

        shadowOf(rows).performItemClick(0);
        PopCouponDetailActivity valid = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Mug 25% off", ((TextView) valid.findViewById(R.id.nameTv)).getText().toString());
        assertTrue(valid.findViewById(R.id.useTv).isEnabled());
    }

    /** The detail of the customer found by phone from the main screen's customer icon. */
    private CustomerDetailActivityNew detailOf(String phone) {
        CustomerSearchActivity search = open(CustomerSearchActivity.class,
                tapUntilOpened(main, R.id.right_iv, CustomerSearchActivity.class).intent);
        ((EditText) search.findViewById(R.id.customer_search_et)).setText(phone);
        return open(CustomerDetailActivityNew.class,
                tapUntilOpened(search, R.id.search_btn, CustomerDetailActivityNew.class).intent);
    }

    /** Taps the view of id on screen until it opens a screen of class type (its data comes from the server); how it was opened. */
    private static IntentForResult tapUntilOpened(Activity screen, int id, Class<?> type) {
        IntentForResult[] opened = new IntentForResult[1];
        waitFor(() -> {
            screen.findViewById(id).performClick();
            for (IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(type.getName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
