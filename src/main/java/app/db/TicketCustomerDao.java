package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketCustomer;

/**
 * The customer of a ticket or web order as it was at the sale (table ticketcustomer), keyed by sn.
 */
public class TicketCustomerDao extends BaseDao {
    private static TicketCustomerDao instance;

    public static synchronized TicketCustomerDao getInstance() {
        if (instance == null) {
            instance = new TicketCustomerDao();
        }
        return instance;
    }

    private TicketCustomerDao() {
        super();
        tableName = "ticketcustomer";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS ticketcustomer (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, sdkCustomer TEXT)");
        return true;
    }

    public ArrayList<TicketCustomer> query(String where, String[] args) {
        return queryRows(TicketCustomer.class, where, args, null);
    }

    public ArrayList<TicketCustomer> queryTicketCustomers(String where, String[] args) {
        return query(where, args);
    }

    /** Stores the customer of sn, replacing one stored before for it. */
    public synchronized long saveCustomer(TicketCustomer ticketCustomer) {
        return RowMapper.save(db, tableName, ticketCustomer, new String[]{"sn"});
    }

    public synchronized int delete(TicketCustomer ticketCustomer) {
        return db.delete(tableName, "sn=?", new String[]{ticketCustomer.getSn()});
    }
}
