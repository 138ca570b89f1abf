package app.db;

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

    public synchronized int deleteByTicketUid(long ticketUid) {
        return db.delete(tableName, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
