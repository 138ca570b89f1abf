package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ClickGuard;
import selling.SellingManager;

/** The screens a test opens from the launcher's sign-in to the checkout, closed again at its end. */
public final class CheckoutFromMain {
    final cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart menus = new cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart();
    final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Closes the screens; the next test's till starts with an empty cart and signs in anew. */
    void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        menus.destroyAll();
        RamStatic.sdkUserState = new SellingManager();
        SellingManager.busy = false; // a sum still running at the test's end is dropped with its screens
        SeedSignIn.signOut();
    }

    /** Runs the main loop until done holds (asked once more each round), for up to 20 s; a time-out fails naming the latest toast. */
    public static void waitFor(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 20000;
        boolean held;
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        org.junit.Assert.assertTrue("timed out " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), held);
    }

    /** Runs the main loop a while, then until the sale's sum is done (main drops taps while it runs). */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        waitFor(() -> !SellingManager.busy);
    }

    /** The main screen the seed's manager signs in to. */
    MainActivity main() {
        return start(MainActivity.class, SeedSignIn.signIn());
    }

    /** The settings, opened from main's menu by its icon. */
    SettingActivity settings(MainActivity main) {
        return start(SettingActivity.class, menus.entry(main, R.string.menu_setting));
    }

    /**
     * The customer found by phone from main's customer icon (which opens the sale's customer at once): her detail,
     * once it shows her answers.
     */
    cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew customerDetail(MainActivity main, String phone) {
        settle();
        ClickGuard.reset();
        main.findViewById(R.id.right_iv).performClick();
        Intent[] detail = {shadowOf(main).getNextStartedActivity()};
        if (detail[0].getComponent().getClassName().endsWith("CustomerSearchActivity")) {
            cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity search = start(
                    cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity.class, detail[0]);
            ((android.widget.EditText) search.findViewById(R.id.customer_search_et)).setText(phone);
            waitFor(() -> {
                search.findViewById(R.id.search_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // the newest start of the run, an older one while her detail has not come
                return (detail[0] = shadowOf(search).getNextStartedActivity()) != null
                        && detail[0].getComponent().getClassName().endsWith("CustomerDetailActivityNew");
            });
        }
        cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew her =
                start(cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew.class, detail[0]);
        waitFor(() -> ((android.widget.TextView) her.findViewById(R.id.balance_tv)).getText().length() > 0);
        settle();
        return her;
    }

    /** Taps each product's row on main once per uid given, and opens the checkout through the cart. */
    CheckoutNewActivity checkoutOf(MainActivity main, long... productUids) {
        for (long uid : productUids) {
            main.onProductClick(uid, null, null); // what a tap on the product's row calls
            settle();
        }
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult cart = shadowOf(main).getNextStartedActivityForResult();
        QuickShoppingCarListActivity cartScreen = start(QuickShoppingCarListActivity.class, cart.intent);
        ClickGuard.reset();
        cartScreen.findViewById(R.id.checkout_tv).performClick();
        return start(CheckoutNewActivity.class, shadowOf(cartScreen).getNextStartedActivity());
    }
}
