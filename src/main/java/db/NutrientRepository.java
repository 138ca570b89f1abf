package db;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.mo.SdkProductNutrient;

/**
 * The nutrients of each product for nutrition tables (table productnutrient: the amount in one
 * unit of the product and the reference amount for NRV%).
 */
public class NutrientRepository extends BaseDao {
    private static NutrientRepository instance;

    public static synchronized NutrientRepository get() {
        if (instance == null) {
            instance = new NutrientRepository();
            instance.createTable();
        }
        return instance;
    }

    private NutrientRepository() {
        super();
        tableName = "productnutrient";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productnutrient (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER,"
                + " nutrientUid INTEGER, nutrientName TEXT, nutrientUnitName TEXT, quantity DECIMAL, standardQuantity DECIMAL)");
        return true;
    }

    /** The product's nutrients, each amount times qty. */
    public ArrayList<SdkProductNutrient> queryProductNutrients(long productUid, BigDecimal qty) {
        ArrayList<SdkProductNutrient> list = readRows(db.query(tableName, null, "productUid=?",
                new String[]{String.valueOf(productUid)}, null, null, "id"), SdkProductNutrient.class);
        for (SdkProductNutrient nutrient : list) {
            if (nutrient.getQuantity() != null && qty != null) {
                nutrient.setQuantity(nutrient.getQuantity().multiply(qty));
            }
        }
        return list;
    }
}
