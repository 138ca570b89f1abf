package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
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


import app.common.AppSettings;
import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** The main selling screen after the launcher signed shop01 and cashier 1001 in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    private ActivityController<MainActivity> screen;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn();
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppSettings.accountSaleAllowed = true;
        server.stop();
    }

    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theScreenOpensWithCategoriesAndTheirProducts() {
        MainActivity main = open();
        ListView categories = main.findViewById(R.id.ctg_ls);
        assertEquals(2, categories.getAdapter().getCount());
        ListView products = main.findViewById(R.id.product_ls);
        assertEquals(3, products.getAdapter().getCount() - products.getFooterViewsCount()); // the seed's drinks
    }

    /** The cart's lines once the recalculation that follows a change has come back. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(ListView products, int position) throws InterruptedException {
        products.performItemClick(null, position, products.getAdapter().getItemId(position));
        settle();
        Thread.sleep(600);
    }

    @Test
    public void aTillWhoseAccountMayNotSellRefusesTheTap() throws Exception {
        AppSettings.accountSaleAllowed = false;
        MainActivity main = open();
        tap(main.findViewById(R.id.product_ls), 0);
        assertEquals(main.getString(R.string.account_can_not_sale), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RamStatic.sdkUserState.state.salingPlus.size());
    }

}
