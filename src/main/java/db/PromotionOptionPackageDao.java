/*
 * Gives one shared access point to the promotionoptionpackage table. getInstance builds the
 * instance once under the class lock, createTable makes the table when it is absent, and query
 * reads matching rows as SyncPromotionOptionPackage objects.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;

/**
 * Promotion option packages (table promotionoptionpackage, filled by the sync).
 */
public class PromotionOptionPackageDao extends BaseDao {
    private static PromotionOptionPackageDao instance;

    public static synchronized PromotionOptionPackageDao getInstance() {
        if (instance == null) {
            instance = new PromotionOptionPackageDao();
        }
        return instance;
    }

    private PromotionOptionPackageDao() {
        super();
        tableName = "promotionoptionpackage";
    }

    @Override
    public boolean createTable() {
        // Only id, userId and uid are declared. IF NOT EXISTS keeps a repeated call from failing
        // when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionoptionpackage (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    public ArrayList<SyncPromotionOptionPackage> query(String where, String[] args) {
        return queryRows(SyncPromotionOptionPackage.class, where, args, null);
    }
}
