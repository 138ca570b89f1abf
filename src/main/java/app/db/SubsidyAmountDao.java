/*
 * Stores and reads a ticket's subsidy amounts in subsidyticket through one lazily built instance:
 * insertAmount writes a row, and query or queryAmounts read rows back as SubsidyAmount objects.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SubsidyAmount;

/**
 * Subsidy amounts of a ticket (table subsidyticket; deleted with the ticket).
 */
public class SubsidyAmountDao extends BaseDao {
    private static SubsidyAmountDao instance;

    public static synchronized SubsidyAmountDao getInstance() {
        if (instance == null) {
            instance = new SubsidyAmountDao();
        }
        return instance;
    }

    private SubsidyAmountDao() {
        super();
        tableName = "subsidyticket";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS subsidyticket (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER, amount DECIMAL)");
        return true;
    }

    public ArrayList<SubsidyAmount> query(String where, String[] args) {
        return queryRows(SubsidyAmount.class, where, args, null);
    }

    public ArrayList<SubsidyAmount> queryAmounts(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Passes RowMapper.save no key columns, unlike the DAOs here that name the columns a saved row
     * replaces on; the table has no UNIQUE constraint either.
     */
    public synchronized long insertAmount(SubsidyAmount amount) {
        return RowMapper.save(db, tableName, amount, new String[0]);
    }
}
