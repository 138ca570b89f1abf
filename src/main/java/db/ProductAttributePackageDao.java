/*
 * Reads synced product attribute packages into SyncProductAttributePackage objects. Callers use
 * the lazily built singleton, make sure createTable has run, and filter rows with query, for
 * example by enable=1.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;

/**
 * Packages (groups) of product attributes (table productattributepackage, filled by the sync).
 */
public class ProductAttributePackageDao extends BaseDao {
    private static ProductAttributePackageDao instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ProductAttributePackageDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributePackageDao();
        }
        return instance;
    }

    private ProductAttributePackageDao() {
        super();
        tableName = "productattributepackage";
    }

    @Override
    public boolean createTable() {
        // Creates the table only when it is missing; rows inserted without enable read as 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS productattributepackage (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    /**
     * Passes no ordering, so rows come in database order.
     */
    public ArrayList<SyncProductAttributePackage> query(String where, String[] args) {
        return queryRows(SyncProductAttributePackage.class, where, args, null);
    }
}
