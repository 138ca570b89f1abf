/*
 * Records which prepaid cards, by uid, a ticket drew on, with the ticket named by its serial
 * number sn. insertCost adds a row, query and queryCosts read rows as PrepaidCardCost, and
 * deleteBySn removes a ticket's rows. The table has no UNIQUE constraint, so one sn can hold
 * several rows.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.PrepaidCardCost;

/**
 * What a ticket (sn) took from prepaid cards (table prepaidcardcost).
 */
public class PrepaidCardCostDao extends BaseDao {
    private static PrepaidCardCostDao instance;

    public static synchronized PrepaidCardCostDao getInstance() {
        if (instance == null) {
            instance = new PrepaidCardCostDao();
        }
        return instance;
    }

    private PrepaidCardCostDao() {
        super();
        tableName = "prepaidcardcost";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS prepaidcardcost (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, uid INTEGER)");
        return true;
    }

    public ArrayList<PrepaidCardCost> query(String where, String[] args) {
        return queryRows(PrepaidCardCost.class, where, args, null);
    }

    public ArrayList<PrepaidCardCost> queryCosts(String where, String[] args) {
        return query(where, args);
    }

    public synchronized long insertCost(PrepaidCardCost cost) {
        // The sn and uid columns are passed to RowMapper.save together as the key that names this
        // cost's row.
        return RowMapper.save(db, tableName, cost, new String[]{"sn", "uid"});
    }

    public synchronized int deleteBySn(String sn) {
        // Returns how many rows were removed, for example 2 for a ticket that drew on two cards,
        // or 0 when the ticket has none.
        return db.delete(tableName, "sn=?", new String[]{sn});
    }
}
