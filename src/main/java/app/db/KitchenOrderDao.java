package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.util.JsonUtil;

/**
 * The kitchen orders sent to the kitchen from this device (table kitchenOrder): one row a kitchen
 * order, under its uid, with the order as JSON.
 */
public class KitchenOrderDao extends BaseDao {
    private static KitchenOrderDao instance;

    public static synchronized KitchenOrderDao getInstance() {
        if (instance == null) {
            instance = new KitchenOrderDao();
        }
        return instance;
    }

    private KitchenOrderDao() {
        super();
        tableName = "kitchenOrder";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS kitchenOrder (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, webOrderNo TEXT, json TEXT, UNIQUE(uid))");
        return true;
    }

    /** Stores the kitchen order under uid, replacing an earlier one of the same uid. */
    public synchronized void saveKitchenOrder(KitchenOrder kitchenOrder, long uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("webOrderNo", kitchenOrder.getWebOrderNo());
        values.put("json", JsonUtil.getGson().toJson(kitchenOrder));
        db.replace(tableName, null, values);
    }
}
