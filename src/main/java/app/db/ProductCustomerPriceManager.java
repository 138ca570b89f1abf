package app.db;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;

/**
 * Member prices of products (table productcustomerprice, filled by the sync): a price for one
 * customer (customerUid) or for a customer category (customerCategoryUid), the other one 0.
 */
public class ProductCustomerPriceManager extends BaseDao {
    private static ProductCustomerPriceManager instance;

    public static synchronized ProductCustomerPriceManager getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceManager();
        }
        return instance;
    }

    private ProductCustomerPriceManager() {
        super();
        tableName = "productcustomerprice";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productcustomerprice (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, productUid INTEGER, customerCategoryUid INTEGER DEFAULT 0, customerUid INTEGER DEFAULT 0,"
                + " price DECIMAL, UNIQUE(uid))");
        return true;
    }

    /** The price of the product for the customer category and customer (0: not this kind), or null. */
    public SyncProductCustomerPrice findPrice(long productUid, long customerCategoryUid, long customerUid) {
        List<SyncProductCustomerPrice> list = queryRows(SyncProductCustomerPrice.class,
                "productUid=? AND IFNULL(customerCategoryUid,0)=? AND IFNULL(customerUid,0)=?",
                new String[]{String.valueOf(productUid), String.valueOf(customerCategoryUid), String.valueOf(customerUid)},
                "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }

    public SyncProductCustomerPrice queryPrice(long productUid, long customerCategoryUid, long customerUid) {
        return findPrice(productUid, customerCategoryUid, customerUid);
    }

    public SyncProductCustomerPrice queryCustomerPrice(long productUid, long customerCategoryUid, long customerUid) {
        return findPrice(productUid, customerCategoryUid, customerUid);
    }
}
