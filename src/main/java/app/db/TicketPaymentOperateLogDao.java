package app.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketPaymentOperateLog;

/**
 * How a ticket's payments were made step by step (table ticketpaymentoperatelog): one row per log
 * entry, with its ticket and the ticket's time; deleted with the ticket.
 */
public class TicketPaymentOperateLogDao extends BaseDao {
    private static TicketPaymentOperateLogDao instance;

    public static synchronized TicketPaymentOperateLogDao getInstance() {
        if (instance == null) {
            instance = new TicketPaymentOperateLogDao();
        }
        return instance;
    }

    private TicketPaymentOperateLogDao() {
        super();
        tableName = "ticketpaymentoperatelog";
    }

    @Override
    public boolean createTable() {
        // also one of DbSchema's plain tables; the log's own fields are added as columns when saved
        db.execSQL("CREATE TABLE IF NOT EXISTS ticketpaymentoperatelog (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " ticketUid INTEGER, content TEXT, datetime TEXT)");
        return true;
    }

    /** Stores the logs of the ticket (after the ones stored before), each with ticketUid and datetime. */
    public synchronized void saveLogs(long ticketUid, String datetime, List<TicketPaymentOperateLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (TicketPaymentOperateLog log : logs) {
                long rowId = RowMapper.save(db, tableName, log, new String[0]);
                ContentValues cv = new ContentValues();
                cv.put("ticketUid", ticketUid);
                cv.put("datetime", datetime);
                db.update(tableName, cv, "id=?", new String[]{String.valueOf(rowId)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<TicketPaymentOperateLog> queryLogs(long ticketUid) {
        return new ArrayList<>(queryRows(TicketPaymentOperateLog.class, "ticketUid=?",
                new String[]{String.valueOf(ticketUid)}, "id"));
    }

    public synchronized int deleteByTicketUid(long ticketUid) {
        return db.delete(tableName, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
