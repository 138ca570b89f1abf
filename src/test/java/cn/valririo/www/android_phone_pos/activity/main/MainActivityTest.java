/*
 * Opens MainActivity under Robolectric after SeedSignIn has signed an account in, then checks the
 * category and product lists and the refusal of a sale under the head office account. Each test
 * signs in first, because open only builds the activity from a plain intent and taps the Drinks
 * category. tearDown ends the screen before it stops the server and signs out.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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


import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCategoryOption;
import standin.server.StandInServer;

/** The main selling screen after the launcher signed shop01 and cashier 1001 in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    /**
     * Kept so that tearDown can end the screen; it stays null if open never ran.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
        SeedSignIn.signOut();
    }

    /** The main screen with the seed's "Drinks" tapped (the pass cards' category comes first). */
    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = main.findViewById(R.id.ctg_ls);
        // Clicks every row whose category is named Drinks; rows without a category are skipped by
        // the null check.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            SdkCategoryOption option = (SdkCategoryOption) categories.getAdapter().getItem(i);
            if (option.getSdkCategory() != null && "Drinks".equals(option.getSdkCategory().getName())) {
                categories.performItemClick(categories.getChildAt(i), i, categories.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theScreenOpensWithCategoriesAndTheirProducts() {
        SeedSignIn.signIn();
        MainActivity main = open();
        ListView categories = main.findViewById(R.id.ctg_ls);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            SdkCategoryOption option = (SdkCategoryOption) categories.getAdapter().getItem(i);
            names.add(option.getSdkCategory() == null ? null : option.getSdkCategory().getName());
        }
        assertTrue(names.toString(), names.contains("Drinks") && names.contains("Snacks"));
        ListView products = main.findViewById(R.id.product_ls);
        // Footer rows are subtracted, so only product rows are counted.
        assertEquals(3, products.getAdapter().getCount() - products.getFooterViewsCount()); // the seed's drinks
    }

    /** The cart's lines once the recalculation that follows a change has come back. */
    private void settle() throws InterruptedException {
        // About one second of idling, 50 rounds of 20 ms, then one more idle to run whatever the
        // last sleep let through.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(ListView products, int position) throws InterruptedException {
        products.performItemClick(null, position, products.getAdapter().getItemId(position));
        settle();
        // The extra 600 ms covers work that outlasts settle's loop.
        Thread.sleep(600);
    }

    @Test
    public void theHeadOfficeAccountMayNotSell() throws Exception {
        // Signs in under the head office account instead of the default cashier.
        SeedSignIn.signIn("hq01", "hq01-pass", "9001", "9001-pass");
        MainActivity main = open();
        tap(main.findViewById(R.id.product_ls), 0);
        assertEquals(main.getString(R.string.manager_account_can_not_sale), ShadowToast.getTextOfLatestToast());
        // The refused tap must leave the cart empty.
        assertEquals(0, RamStatic.sdkUserState.state.salingPlus.size());
    }

}
