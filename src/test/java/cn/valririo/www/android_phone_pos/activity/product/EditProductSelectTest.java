package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.ProductTagDao;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

/** Product edit: a category's enabled products are listed; a tap opens the editor, a chain-locked product is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditProductSelectTest {

    private static android.view.View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.nameTv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void product(long uid, String name, long categoryUid) {
        SdkProduct p = new SdkProduct(uid);
        p.setName(name);
        p.setBarcode("69" + uid);
        p.setCategoryUid(categoryUid);
        p.setSellPrice(BigDecimal.ONE);
        p.setEnable(1);
        ProductTable.getInstance().saveProductOnly(p, 0);
    }

    @Test
    public void aCategorysProductsOpenInTheEditorUnlessLockedByTheChain() {
        ValririoAccount account = new ValririoAccount("shop01", "", true);
        account.setUserId(10001);
        RamStatic.valririoAccount = account;
        RamStatic.userOption = new SyncUserOption();
        product(4001, "Green tea", 2001);
        product(4002, "Black tea", 2001);
        product(4003, "Crisps", 2002);
        ProductTagDao.getInstance();
        DbHelper.getDatabase().execSQL("INSERT INTO producttagmapping (userId, uid, productUid, productTagUid) VALUES (10001, 1, 4002, 10002)");

        SdkCategory drinks = new SdkCategory(2001);
        drinks.setName("Drinks");
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(drinks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProductSelectActivity.class)
                .putExtra("productCategory", option);
        EditProductSelectActivity activity = Robolectric.buildActivity(EditProductSelectActivity.class, intent).setup().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.productRv);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        rowNamed(list, "Green tea").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity", opened.getComponent().getClassName());

        rowNamed(list, "Black tea").performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.child_store_forbid_edit_product), ShadowToast.getTextOfLatestToast());
    }
}
