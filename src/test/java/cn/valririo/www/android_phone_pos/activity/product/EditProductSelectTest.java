package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCategoryOption;
import standin.server.StandInServer;

/** Product edit: a category's enabled products are listed; a tap opens the editor, whose saved detail the list shows; a chain-locked product is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditProductSelectTest {

    /**
     * Walks the adapter positions and matches the name text. The list must already be measured and
     * laid out, or there are no view holders to read. Throws an AssertionError that names the
     * missing row.
     */
    private static android.view.View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.nameTv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void aCategorysProductsOpenInTheEditorUnlessLockedByTheChain() {
        EditProductSelectActivity activity = drinksList();

        RecyclerView list = activity.findViewById(R.id.productRv);
        assertEquals(3, list.getAdapter().getItemCount()); // water, juice, the bottle case
        // Measuring and laying out at 480 by 800 creates the row views, so rowNamed can find and
        // click them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        rowNamed(list, "Water 500ml").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity", opened.intent.getComponent().getClassName());

        // the detail edited and saved: the list the editor was opened from shows the new name
        SingleProductEditActivity editor = Robolectric.buildActivity(SingleProductEditActivity.class, opened.intent).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.name_et)).setText("Still Water 500ml");
        editor.findViewById(R.id.save_btn).performClick();
        // The editor's result code goes back with no data; the list refreshes on the result alone.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out again so the rebound rows carry the saved name.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        rowNamed(list, "Still Water 500ml");
        // Clearing the queue means the null check below reflects only the juice tap.
        shadowOf(activity).clearNextStartedActivities();

        rowNamed(list, "Orange Juice 1L").performClick();
        // No activity is started for the locked product; a toast explains why instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.child_store_forbid_edit_product), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSellPriceThatIsNoNumberIsRefusedAndTheProductKeepsItsPrice() {
        EditProductSelectActivity activity = drinksList();
        RecyclerView list = activity.findViewById(R.id.productRv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        rowNamed(list, "Water 500ml").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;

        // a lone decimal point typed as the sell price: the editor stays open and nothing is saved
        SingleProductEditActivity editor = Robolectric.buildActivity(SingleProductEditActivity.class, opened).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.sell_price_et)).setText(".");
        editor.findViewById(R.id.save_btn).performClick();
        // The editor stays open, so the invalid price never leaves it.
        assertFalse(editor.isFinishing());
        // The product's stored price stays at 1.5.
        assertEquals(0, new BigDecimal("1.5").compareTo(ProductTable.getInstance().findByUid(3001).getSellPrice()));
    }

    /** Signed in (the main screen loads the categories), the product list of the category Drinks. */
    private static EditProductSelectActivity drinksList() {
        // The main screen must be set up first, because it fills RamStatic.categoryOptions.
        Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup(); // the main screen loads the categories
        SdkCategoryOption option = null;
        // The loop keeps the last option named Drinks. If there is none, option stays null and the
        // screen gets a null extra.
        for (SdkCategoryOption o : RamStatic.categoryOptions) {
            if ("Drinks".equals(o.getSdkCategory().getName())) {
                option = o;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProductSelectActivity.class)
                .putExtra("productCategory", option);
        // resume() runs after setup before the list is read.
        EditProductSelectActivity activity = Robolectric.buildActivity(EditProductSelectActivity.class, intent).setup().resume().get();
        // Running the main looper lets the product list load before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
