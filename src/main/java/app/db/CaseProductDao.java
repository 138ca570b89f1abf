package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkProduct;

/**
 * The recipes of products (table caseProductItem): the material products, units and quantities
 * one product is made of, shown with the product on the kitchen display.
 */
public class CaseProductDao extends BaseDao {
    private static CaseProductDao instance;

    public static synchronized CaseProductDao getInstance() {
        if (instance == null) {
            instance = new CaseProductDao();
        }
        return instance;
    }

    private CaseProductDao() {
        super();
        tableName = "caseProductItem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS caseProductItem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " caseProductUid INTEGER, caseItemProductUid INTEGER, caseItemProductUnitUid INTEGER,"
                + " caseItemProductQuantity decimal(10,5), UNIQUE(uid))");
        return true;
    }

    /** The recipe rows of the product, in stored order; empty when it has none. */
    public ArrayList<SdkCaseProductItem> queryByProduct(SdkProduct product) {
        return queryRows(SdkCaseProductItem.class, "caseProductUid=?", new String[]{String.valueOf(product.getUid())}, "id");
    }
}
