package cn.valririo.www.android_phone_pos.activity.product;

import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.vo.SdkProduct;

/**
 * The shared detail of a goods number's products (the edit list's merged row: attribute8 "1", the goods
 * number in attribute4): name, sell price and on sale, shown from the product tapped and saved to every
 * product of the goods number, as the single product's editor saves one; a blank name is refused.
 */
public class ProductDefaultActivity extends SingleProductEditActivity {

    /** Every product of the tapped product's goods number. */
    @Override
    protected List<SdkProduct> productsSaved(SdkProduct product) {
        return ProductTable.getInstance().listByWhere("attribute8=? AND attribute4=?",
                new String[]{"1", product.getAttribute4()});
    }
}
