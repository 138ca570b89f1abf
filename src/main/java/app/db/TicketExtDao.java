package app.db;

import com.google.gson.JsonObject;

import java.util.List;

import cn.valririo.www.mo.TicketExt;

/**
 * Extra data of a ticket (table ticketext), one row per ticket.
 */
public class TicketExtDao extends BaseDao {
    private static TicketExtDao instance;

    public static synchronized TicketExtDao getInstance() {
        if (instance == null) {
            instance = new TicketExtDao();
        }
        return instance;
    }

    private TicketExtDao() {
        super();
        tableName = "ticketext";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS ticketext (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER, UNIQUE(ticketUid))");
        return true;
    }

    /** The extra data stored for the ticket, or null. */
    public TicketExt queryExt(long ticketUid) {
        List<TicketExt> list = queryRows(TicketExt.class, "ticketUid=?", new String[]{String.valueOf(ticketUid)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores ext as the extra data of the ticket, replacing the row it had. */
    public synchronized long saveExt(long ticketUid, TicketExt ext) {
        JsonObject row = RowMapper.GSON.toJsonTree(ext).getAsJsonObject();
        row.addProperty("ticketUid", ticketUid);
        return saveRow(row, new String[]{"ticketUid"});
    }

    public synchronized int deleteByTicketUid(long ticketUid) {
        return db.delete(tableName, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
