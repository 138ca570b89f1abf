package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkCombProductItem;

/**
 * The parts of combined products (table combProductItem, filled by the sync): one row a part
 * (combItemProductUid) of a combined product (combProductUid), with how its stock is deducted
 * (deductType).
 */
public class CombProductItemDao extends BaseDao {
    private static CombProductItemDao instance;

    public static synchronized CombProductItemDao getInstance() {
        if (instance == null) {
            instance = new CombProductItemDao();
        }
        return instance;
    }

    private CombProductItemDao() {
        super();
        tableName = "combProductItem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS combProductItem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " combProductUid INTEGER, combItemProductUid INTEGER, quantity DECIMAL, deductType INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Parts matching where, in stored order. */
    public ArrayList<SdkCombProductItem> query(String where, String[] args) {
        return queryRows(SdkCombProductItem.class, where, args, null);
    }
}
