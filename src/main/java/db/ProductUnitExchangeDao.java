package db;

import java.util.ArrayList;

import app.db.BaseDao;
import app.db.DbHelper;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;

/**
 * How many base units each unit of a product holds (table productUnitExchange, filled by the sync).
 */
public class ProductUnitExchangeDao extends BaseDao {
    private static ProductUnitExchangeDao instance;

    public static synchronized ProductUnitExchangeDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitExchangeDao();
        }
        return instance;
    }

    private ProductUnitExchangeDao() {
        super();
        tableName = "productUnitExchange";
    }

    @Override
    public boolean createTable() {
        // productUnitExchange is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** Exchanges matching where, in stored order. */
    public ArrayList<SyncProductUnitExchange> query(String where, String[] args) {
        return queryRows(SyncProductUnitExchange.class, where, args, null);
    }
}
