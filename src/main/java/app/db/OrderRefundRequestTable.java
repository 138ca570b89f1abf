/*
 * Reads refund requests for product orders from the local productOrderRefundRequest table through
 * one lazily built shared instance. createTable issues the CREATE statement. queryRequests runs a
 * filtered query, and readRequests turns each row into a value object by column position. The
 * column order in createTable and the indexes in readRequests must therefore change together.
 */
package app.db;

import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderRefundRequestTable {
    private static OrderRefundRequestTable instance;
    /**
     * Taken from DbHelper when the instance is built and fetched again in createTable, so queries
     * use whichever database DbHelper last returned.
     */
    private SQLiteDatabase database;

    private OrderRefundRequestTable() {
        database = DbHelper.getDatabase();
    }

    public static OrderRefundRequestTable getInstance() {
        if (instance == null) {
            instance = new OrderRefundRequestTable();
        }
        return instance;
    }

    /**
     * Returns an empty list for a null cursor. Otherwise it walks every row, skips column 0 (the
     * autoincrement id) and closes the cursor, so callers must not reuse the cursor.
     */
    private List<SyncProductOrderRefundRequest> readRequests(Cursor c) {
        List<SyncProductOrderRefundRequest> requests = new ArrayList<>();
        if (c == null) {
            return requests;
        }
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                long uid = c.getLong(1);
                long productOrderId = c.getLong(2);
                long productOrderUserId = c.getLong(3);
                int state = c.getInt(4);
                String comment = c.getString(5);
                String createDatetime = c.getString(6);
                String updateDatetime = c.getString(7);
                SyncProductOrderRefundRequest r = new SyncProductOrderRefundRequest();
                r.setUid(uid);
                r.setProductOrderId(productOrderId);
                r.setProductOrderUserId(productOrderUserId);
                r.setState(state);
                r.setComment(comment);
                r.setCreateDateTime(createDatetime);
                r.setUpdateDateTime(updateDatetime);
                requests.add(r);
                c.moveToNext();
            }
        }
        c.close();
        return requests;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS productOrderRefundRequest (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid bigint(19)," +
                "productOrderId int(10) NOT NULL," +
                "productOrderUserId int(10) NOT NULL," +
                "state smallint(1) NOT NULL DEFAULT '0'," +
                "comment varchar(250) DEFAULT NULL," +
                "createDateTime datetime NOT NULL," +
                "updateDateTime datetime NOT NULL," +
                "UNIQUE(uid));");
        return true;
    }

    public List<SyncProductOrderRefundRequest> queryRequests(String expression, String[] values) {
        // Sorted newest createDateTime first with a limit of "1", so the list holds at most one
        // request: the latest one matching the filter, or none.
        Cursor c = database.query("productOrderRefundRequest", null, expression, values, null, null, "createDateTime desc", "1");
        return readRequests(c);
    }
}
