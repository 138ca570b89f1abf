package cn.valririo.www.android_phone_pos.activity.product;

import static cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.AppSettings;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * Product edit from the menu (its settings switch on): a category chosen lists its products, the seed's two
 * "Cookie tin" of one goods number as one row (merge switch on); its shared detail is edited (a blank name
 * refused first) and saved to both, in the till's product table and the stand-in's store, and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductEditFromMenuTest {
    private StandInServer server;
    private DataStore store;
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        // Keeping the store lets storePrice read the prices the server saved.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit()
                .remove("isGoodsNoMergeSupported").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("productEditEnabled").commit();
        // The static flag is reset along with the preference, because it keeps its value in memory
        // after the key is removed.
        AppSettings.productEditEnabled = false;
        server.stop();
    }

    /**
     * Lays the list out at 480 by 1600 before every lookup. Returns null when no row matches, so
     * waitFor can poll it until the name shows.
     */
    private static View rowNamed(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.nameTv)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private BigDecimal storePrice(long uid) {
        for (JsonElement e : store.account("shop01").getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject().get("sellPrice").getAsBigDecimal();
            }
        }
        return null;
    }

    @Test
    public void aGoodsNumbersSharedDetailIsEditedFromTheMenu() {
        MainActivity main = screens.main();
        assertNull(screens.entry(main, R.string.menu_product_edit)); // off in the settings: the entry takes no tap
        SettingActivity settings = screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting));
        settings.findViewById(R.id.product_edit_sw).performClick();
        settings.findViewById(R.id.goods_no_merge_sw).performClick();

        Intent chooser = screens.entry(main, R.string.menu_product_edit);
        CheckProductCategoryActivity categories = screens.open(CheckProductCategoryActivity.class, chooser);
        ListView rows = categories.findViewById(R.id.ctg_ls);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The label starts with the name followed by "(", so the count in the label does not
            // affect the match.
            if (((TextView) row.findViewById(R.id.name_tv)).getText().toString().startsWith("Snacks(")) {
                rows.performItemClick(row, i, i);
                break;
            }
        }
        // The chooser's result goes to the main screen, which starts the product list for the
        // picked category.
        shadowOf(main).receiveResult(chooser, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent listed = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProductSelectActivity.class.getName(), listed.getComponent().getClassName());
        EditProductSelectActivity edit = screens.open(EditProductSelectActivity.class, listed);
        RecyclerView list = edit.findViewById(R.id.productRv);
        // With merge on, the two tins that share a goods number collapse into one row, leaving
        // four rows.
        assertEquals(4, list.getAdapter().getItemCount()); // chips, mug, crackers and one row for both tins

        rowNamed(list, "Cookie tin").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ProductDefaultActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The editor is started for result with request 183, the request the list's result
        // handling receives.
        assertEquals(183, opened.requestCode);
        ProductDefaultActivity editor = screens.open(ProductDefaultActivity.class, opened.intent);
        EditText name = editor.findViewById(R.id.name_et);
        // A name of only a space counts as empty and is refused with a toast.
        name.setText(" ");
        editor.findViewById(R.id.save_btn).performClick();
        assertEquals(editor.getString(R.string.product_add_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Cookie tin gift");
        ((EditText) editor.findViewById(R.id.sell_price_et)).setText("12");
        editor.findViewById(R.id.save_btn).performClick();

        // Both products sharing the goods number take the new name in the till's table. The store
        // is polled until the server has saved the price of 12.
        for (long uid : new long[]{3040, 3041}) {
            assertEquals("Cookie tin gift", ProductTable.getInstance().findByUid(uid).getName());
            waitFor(() -> new BigDecimal("12").compareTo(storePrice(uid)) == 0);
        }
        shadowOf(edit).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at four, so the edit keeps the merged row.
        assertEquals(4, list.getAdapter().getItemCount());
        waitFor(() -> rowNamed(list, "Cookie tin gift") != null);
    }
}
