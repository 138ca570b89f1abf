package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.ShoppingCardCost;

/**
 * What a ticket took from each shopping card (table shoppingcardcost): one row per ticket and card (uid).
 */
public class ShoppingCardCostDao extends BaseDao {
    private static ShoppingCardCostDao instance;

    public static synchronized ShoppingCardCostDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardCostDao();
        }
        return instance;
    }

    private ShoppingCardCostDao() {
        super();
        tableName = "shoppingcardcost";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS shoppingcardcost (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER, uid INTEGER)");
        return true;
    }

    public ArrayList<ShoppingCardCost> query(String where, String[] args) {
        return queryRows(ShoppingCardCost.class, where, args, null);
    }

    public ArrayList<ShoppingCardCost> queryCosts(String where, String[] args) {
        return query(where, args);
    }

    public synchronized long insertCost(ShoppingCardCost cost) {
        return RowMapper.save(db, tableName, cost, new String[]{"ticketUid", "uid"});
    }

    /** Stores the cost again (balances after use), in place of the row of the same ticket and card. */
    public synchronized long update(ShoppingCardCost cost) {
        return insertCost(cost);
    }
}
