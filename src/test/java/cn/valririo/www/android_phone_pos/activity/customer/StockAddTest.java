/*
 * Robolectric test of StockAddActivity against a server backed by a DataStore loaded fresh and
 * signed in for each test. A supplier scheme with no suppliers is refused on the screen and
 * nothing reaches the store. A whole-store scheme is then created, the screen finishes, and the
 * test reads the single stored scheme's type and name. Each tap is followed by a main-looper run
 * so the next tap is taken.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Creating a stock-taking scheme: a supplier scheme without suppliers is refused here; a whole-store scheme reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class StockAddTest {
    private StandInServer server;
    private DataStore store;

    @Before
    public void startServer() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        SeedSignIn.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
        // Signing out after each test leaves no session for the next one.
        SeedSignIn.signOut();
    }

    private JsonArray schemes() {
        JsonObject account = store.account("shop01");
        // An account without the key counts as no schemes, so size checks work before anything is
        // created.
        return account.has("stockTakingSchemes") ? account.getAsJsonArray("stockTakingSchemes") : new JsonArray();
    }

    /** A tap, then the main looper runs (ButterKnife takes one tap per looper turn). */
    private static void click(StockAddActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWholeStoreSchemeIsCreatedOnTheServer() throws Exception {
        // The controller is kept so the finally block can tear the activity down even when an
        // assert fails.
        ActivityController<StockAddActivity> controller = Robolectric.buildActivity(StockAddActivity.class).setup();
        StockAddActivity activity = controller.get();
        try {

        click(activity, R.id.type_supplier_tv);
        click(activity, R.id.action_tv);
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        // The refusal happens on the screen: the store still has no scheme.
        assertEquals(0, schemes().size());

        click(activity, R.id.type_store_tv);
        click(activity, R.id.action_tv);
        // Polls up to 100 rounds of 20 ms, running the main looper each time, until the server's
        // answer makes the screen finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, schemes().size());
        JsonObject scheme = schemes().get(0).getAsJsonObject();
        // 21 is the type value the whole-store choice is expected to be stored with.
        assertEquals(21, scheme.get("stockTakingType").getAsInt());
        // No name was typed, yet the stored scheme must still carry a non-empty one.
        assertFalse(scheme.get("name").getAsString().isEmpty());
        } finally {
            controller.pause().stop().destroy(); // off the shared event bus
        }
    }
}
