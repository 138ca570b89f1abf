package db;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.BaseDao;
import app.db.CustomerPassProductDao;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

/**
 * The pass (count) products the store sells (table passproduct, filled by the sync); a pass product
 * a customer buys is kept with the customer's pass products.
 */
public class PassProductDao extends BaseDao {
    private static PassProductDao instance;

    public static synchronized PassProductDao getInstance() {
        if (instance == null) {
            instance = new PassProductDao();
        }
        return instance;
    }

    private PassProductDao() {
        super();
        tableName = "passproduct";
    }

    @Override
    public boolean createTable() {
        // passproduct is one of DbSchema's plain tables
        return app.db.DbHelper.tableExists(tableName);
    }

    /** Every pass product on sale. */
    public CopyOnWriteArrayList<PassProduct> queryAll() {
        ArrayList<PassProduct> list = queryRows(PassProduct.class, "enable=1", null, null);
        return new CopyOnWriteArrayList<>(list);
    }

    public ArrayList<PassProduct> query(String where, String[] args) {
        return queryRows(PassProduct.class, where, args, null);
    }

    /** Stores a pass product a customer bought with the customer's pass products. */
    public long save(SyncCustomerPassProduct customerPassProduct) {
        return CustomerPassProductDao.getInstance().insert(customerPassProduct);
    }
}
