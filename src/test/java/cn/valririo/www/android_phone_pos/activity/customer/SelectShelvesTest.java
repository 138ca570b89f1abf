package cn.valririo.www.android_phone_pos.activity.customer;

import static cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectAreaActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * A shelves scheme from the menu: two of the store's shelves ticked on the range row's list, the scheme created
 * with one task per shelf, and the screen it opens lists those shelves by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectShelvesTest {
    private StandInServer server;
    private DataStore store;
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit()
                .remove("isVipFlowEnabled").commit();
        server.stop();
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void twoShelvesTickedMakeTwoTasks() {
        MainActivity main = screens.main();
        screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting)).findViewById(R.id.vip_flow_sw).performClick();
        CheckDataCollectActivity empty = screens.open(CheckDataCollectActivity.class, screens.entry(main, R.string.menu_check_collect_new));
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        StockAddActivity add = screens.open(StockAddActivity.class, shadowOf(empty).getNextStartedActivity());
        add.findViewById(R.id.type_shelves_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.stock_range_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(398, asked.requestCode);

        SelectShelvesActivity select = screens.open(SelectShelvesActivity.class, asked.intent);
        ListView list = select.findViewById(R.id.list_ls);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        for (String name : new String[]{"Shelf A (A01)", "End cap (E01)"}) {
            int at = row(list, name);
            list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        }
        select.findViewById(R.id.ok_btn).performClick();
        shadowOf(add).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("已选择 2 个货架/堆头", ((TextView) add.findViewById(R.id.stock_range_tv)).getText().toString());

        add.findViewById(R.id.create_and_check_tv).performClick();
        waitFor(add::isFinishing);
        JsonArray tasks = store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("tasks");
        assertEquals(2, tasks.size());
        assertEquals(9691L, tasks.get(0).getAsJsonObject().get("shelvesUid").getAsLong());
        assertEquals(9693L, tasks.get(1).getAsJsonObject().get("shelvesUid").getAsLong());
        Intent opened = shadowOf(add).getNextStartedActivity();
        while (!CheckDataCollectAreaActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(add).getNextStartedActivity(); // the screens opened before, in order
        }
        CheckDataCollectAreaActivity areas = screens.open(CheckDataCollectAreaActivity.class, opened);
        ListView shelves = areas.findViewById(R.id.list_lv);
        assertEquals(2, shelves.getAdapter().getCount());
        assertEquals(0, row(shelves, "Shelf A\n"));
        assertEquals(1, row(shelves, "End cap\n"));
    }
}
