/*
 * Robolectric test of the flow-in with colour-size mode turned on from the settings screen. The
 * seed is loaded into a DataStore that the test keeps and also hands to the server, so the stock
 * flow the server records can be read from it afterwards. MenuFromStart opens each screen from the
 * main menu or from an intent, and destroyAll closes them in teardown. OcrTicketTest reads the
 * ticket photo, FlowInTableTest.map maps its columns, and each following screen is built from the
 * intent the one before it started. Teardown removes the isColorSizeMode preference and clears
 * BaseActivity.activityList, so the next test runs without this mode or these screens.
 */
package cn.valririo.www.android_phone_pos.activity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.ColorSizeFlowInActivity;
import cn.valririo.www.android_phone_pos.activity.product.ColorSizeFlowInTableActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowInOrderActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Colour-size mode set in the settings: a read ticket of one goods number in two sizes flows in per colour and size. */
@RunWith(RobolectricTestRunner.class)
public class ColorSizeFlowInTest {
    private StandInServer server;
    /**
     * The data the server runs on, read after the flow-in to find the stock flow it recorded.
     */
    private DataStore store;
    /**
     * Opens screens for the test and keeps track of them, so destroyAll can close each one in
     * teardown.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void startServer() throws Exception {
        // The seed is loaded here, not inside the server, so the test holds the same DataStore the
        // server writes to.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void stopServer() {
        screens.destroyAll();
        server.stop();
        // Screens from this test would otherwise stay in the shared activity list and be seen by
        // later tests.
        BaseActivity.activityList.clear();
        // Removes the colour-size setting that the test switched on, so later tests start without
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, 0).edit().remove("isColorSizeMode").commit();
    }

    @Test
    public void aTicketOfTwoSizesFlowsInAsTheStoresColourSizeProducts() throws Exception {
        MainActivity main = screens.main();
        SettingActivity settings = screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting));
        // Clicking the switch turns colour-size mode on for the rest of this test.
        settings.findViewById(R.id.color_size_mode_sw).performClick();

        // A one-element array lets the lambda store the intent; if entry returns null because the
        // camera opens later, waitFor polls main's started activities until one appears.
        Intent[] camera = {screens.entry(main, R.string.menu_flow_in_ocr)};
        MenuFromStart.waitFor(() -> camera[0] != null || (camera[0] = shadowOf(main).getNextStartedActivity()) != null);
        // a size with quantity 0 is shown but not flowed in
        OcrCropActivity crop = OcrTicketTest.read(camera[0], OcrTicketTest.photo(
                "Goods\tColour\tSize\tQty\nTS01\tRed\tS\t3\nTS01\tRed\tM\t2\nTS01\tRed\tL\t0"));
        // With colour-size mode on, the plain table finishes at once and starts the colour-size
        // table.
        FlowInTableActivity plain = screens.open(FlowInTableActivity.class, shadowOf(crop).getNextStartedActivity());
        assertTrue(plain.isFinishing());
        ColorSizeFlowInTableActivity table = screens.open(ColorSizeFlowInTableActivity.class, shadowOf(plain).getNextStartedActivity());
        // The four columns are mapped in ticket order: goods number, colour, size and quantity.
        FlowInTableTest.map(table, 0, R.string.goods_number);
        FlowInTableTest.map(table, 1, R.string.color);
        FlowInTableTest.map(table, 2, R.string.size);
        FlowInTableTest.map(table, 3, R.string.flow_in_table_mapping_number);
        table.findViewById(R.id.confirm_tv).performClick();

        ColorSizeFlowInActivity colorSize = screens.open(ColorSizeFlowInActivity.class, shadowOf(table).getNextStartedActivity());
        ListView rows = colorSize.findViewById(R.id.list_ls);
        assertEquals(1, rows.getAdapter().getCount());
        // The three sizes of one goods number and colour are joined into one row, with their total
        // 3 + 2 + 0 = 5.
        assertEquals("TS01 Red: S 3, M 2, L 0 (5)", rows.getAdapter().getItem(0));
        colorSize.findViewById(R.id.confirm_tv).performClick();
        FlowInOrderActivity order = screens.open(FlowInOrderActivity.class, shadowOf(colorSize).getNextStartedActivity());
        order.findViewById(R.id.confirm_tv).performClick();
        // Waits until the order screen has sent the flow and finished, before the store is read.
        MenuFromStart.waitFor(order::isFinishing);

        JsonArray flows = store.account("shop01").getAsJsonArray("stockFlows");
        // The last stock flow in shop01's account is the one this test just sent.
        JsonArray items = flows.get(flows.size() - 1).getAsJsonObject().getAsJsonArray("items");
        // Only two items are stored: the L size with quantity 0 is not flowed in.
        assertEquals(2, items.size());
        JsonObject small = items.get(0).getAsJsonObject();
        JsonObject medium = items.get(1).getAsJsonObject();
        assertEquals(3052, small.get("productUid").getAsLong()); // T-shirt Red S
        assertEquals(3, small.get("updateStock").getAsInt());
        assertEquals(3053, medium.get("productUid").getAsLong()); // T-shirt Red M
        assertEquals(2, medium.get("updateStock").getAsInt());
    }
}
