/*
 * Reads dining areas matching a where clause and attaches to each area its enabled dining tables,
 * fetched through RestaurantTableDao by the area's uid. queryAreas and findWhere forward to the
 * same query, so every read returns areas with their tables filled.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkRestaurantArea;

/**
 * Dining areas of the restaurant (table restaurantArea, filled by the sync).
 */
public class RestaurantAreaDao extends BaseDao {
    private static RestaurantAreaDao instance;

    public static synchronized RestaurantAreaDao getInstance() {
        if (instance == null) {
            instance = new RestaurantAreaDao();
        }
        return instance;
    }

    private RestaurantAreaDao() {
        super();
        tableName = "restaurantArea";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) keeps one row per area uid; enable defaults to 1 for rows stored without it.
        db.execSQL("CREATE TABLE IF NOT EXISTS restaurantArea (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, areaType INTEGER, seatingFeeName TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Areas matching where, in stored order, each with its enabled tables. */
    public ArrayList<SdkRestaurantArea> query(String where, String[] args) {
        ArrayList<SdkRestaurantArea> areas = queryRows(SdkRestaurantArea.class, where, args, null);
        // One extra query per area: three areas mean three table queries. Tables with enable other
        // than 1 are left out of every area.
        for (SdkRestaurantArea area : areas) {
            area.setSdkRestaurantTables(RestaurantTableDao.getInstance().query("restaurantAreaUid=? AND enable=1", new String[]{String.valueOf(area.getUid())}));
        }
        return areas;
    }

    public ArrayList<SdkRestaurantArea> queryAreas(String where, String[] args) {
        return query(where, args);
    }

    public ArrayList<SdkRestaurantArea> findWhere(String where, String[] args) {
        return query(where, args);
    }
}
