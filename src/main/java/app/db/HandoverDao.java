package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.common.RamStatic;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;

/**
 * Handovers (shifts) of the cashiers (table handover): one row a shift, from the cashier's login
 * (startDatetime) to the handover (endDatetime), with the shift's running totals (cashierData,
 * kept as JSON) and whether the login was online.
 */
public class HandoverDao extends BaseDao {
    private static HandoverDao instance;

    public static synchronized HandoverDao getInstance() {
        if (instance == null) {
            instance = new HandoverDao();
        }
        return instance;
    }

    private HandoverDao() {
        super();
        tableName = "handover";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS handover (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " cashierUid INTEGER, startDatetime TEXT, endDatetime TEXT, cashierData TEXT, online INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS handoverCashierUidIdx ON handover (cashierUid)");
        return true;
    }

    /** Handovers matching where, oldest first. */
    public ArrayList<SdkHandover> queryByWhere(String where, String[] args) {
        return queryRows(SdkHandover.class, where, args, "id");
    }

    /** The latest handover of the cashier of this uid, or null when the cashier has none. */
    public SdkHandover getByUid(long cashierUid) {
        ArrayList<SdkHandover> list = queryRows(SdkHandover.class, "cashierUid=?",
                new String[]{String.valueOf(cashierUid)}, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The id of the handover that starts at startDatetime (of this cashier; cashierUid 0: of the
     * cashier logged in now, RamStatic.cashierData's). When there is none, the shift starts here: a
     * row is added for that cashier with the current cashier data. -1 when no row could be written.
     */
    public synchronized long findIdByDatetime(long cashierUid, String startDatetime) {
        long uid = cashierUid;
        CashierData data = RamStatic.cashierData;
        if (uid == 0 && data != null && data.getLoginCashier() != null) {
            uid = data.getLoginCashier().getUid();
        }
        Cursor cursor = db.query(tableName, new String[]{"id"}, "cashierUid=? AND startDatetime=?",
                new String[]{String.valueOf(uid), startDatetime}, null, null, "id DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("uid", System.currentTimeMillis());
        values.put("cashierUid", uid);
        values.put("startDatetime", startDatetime);
        if (data != null) {
            values.put("cashierData", RowMapper.GSON.toJson(data));
        }
        return db.insert(tableName, null, values);
    }

    /**
     * Stores the running totals of the handover of this id; online 1 or 0 records whether the login
     * was online, -1 leaves that as it was. Returns the number of rows changed.
     */
    public synchronized int updateCashierData(long handoverId, CashierData data, int online) {
        ContentValues values = new ContentValues();
        values.put("cashierData", data == null ? null : RowMapper.GSON.toJson(data));
        if (online >= 0) {
            values.put("online", online);
        }
        return db.update(tableName, values, "id=?", new String[]{String.valueOf(handoverId)});
    }
}
