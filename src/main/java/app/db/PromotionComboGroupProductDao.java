package app.db;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;

/**
 * The products of combo groups (table promotioncombo, one of DbSchema's tables, filled by the
 * sync): one row a product (productUid) of a group (promotionComboGroupUid) with its quantity.
 */
public class PromotionComboGroupProductDao extends BaseDao {
    private static PromotionComboGroupProductDao instance;

    public static synchronized PromotionComboGroupProductDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupProductDao();
        }
        return instance;
    }

    private PromotionComboGroupProductDao() {
        super();
        tableName = "promotioncombo";
    }

    @Override
    public boolean createTable() {
        // promotioncombo is one of DbSchema's plain tables; the quantity comes with the sync
        DbHelper.addColumnIfAbsent(tableName, "productQuantity", "DECIMAL", "NULL");
        return true;
    }

    /**
     * The products of the rows matching where, in stored order, each with its quantity (one when
     * none is stored); a row whose product is not in the product table is skipped.
     */
    public ArrayList<SdkPromotionCombo> listWhere(String where, String[] args) {
        ArrayList<SdkPromotionCombo> combos = new ArrayList<>();
        Cursor cursor = db.query(tableName, new String[]{"productUid", "productQuantity"}, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                SdkProduct product = ProductTable.getInstance().findByUid(cursor.getLong(0));
                if (product == null) {
                    continue;
                }
                SdkPromotionCombo combo = new SdkPromotionCombo();
                combo.setSdkProduct(product);
                String quantity = cursor.getString(1);
                combo.setProductQuantity(quantity == null || quantity.isEmpty() ? BigDecimal.ONE : new BigDecimal(quantity));
                combos.add(combo);
            }
        } finally {
            cursor.close();
        }
        return combos;
    }
}
