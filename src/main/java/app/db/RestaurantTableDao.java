/*
 * Creates the dining table store and reads tables matching a where clause; RestaurantAreaDao calls
 * query with restaurantAreaUid and enable=1 to fill each area.
 */
package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * Dining tables of the restaurant (table restaurantTable, filled by the sync).
 */
public class RestaurantTableDao extends BaseDao {
    private static RestaurantTableDao instance;

    public static synchronized RestaurantTableDao getInstance() {
        if (instance == null) {
            instance = new RestaurantTableDao();
        }
        return instance;
    }

    private RestaurantTableDao() {
        super();
        tableName = "restaurantTable";
    }

    @Override
    public boolean createTable() {
        // restaurantAreaUid links a table to its area's uid; UNIQUE(uid) keeps one row per table
        // uid, and enable defaults to 1 so rows stored without it count as enabled.
        db.execSQL("CREATE TABLE IF NOT EXISTS restaurantTable (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " restaurantAreaUid INTEGER, name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Tables matching where, in stored order. */
    public ArrayList<SdkRestaurantTable> query(String where, String[] args) {
        return queryRows(SdkRestaurantTable.class, where, args, null);
    }
}
