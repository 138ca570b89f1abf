package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkCashier;

/**
 * The store's cashiers (table cashier, filled by the sync): look-ups for sign-in, permissions and
 * receipts.
 */
public class CashierDao extends BaseDao {
    private static CashierDao instance;

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    private CashierDao() {
        super();
        tableName = "cashier";
    }

    @Override
    public boolean createTable() {
        // the table is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    public ArrayList<SdkCashier> query(String where, String[] args) {
        return queryRows(SdkCashier.class, where, args, null);
    }

    public ArrayList<SdkCashier> queryCashiers(String where, String[] args) {
        return query(where, args);
    }

    public ArrayList<SdkCashier> queryByWhere(String where, String[] args) {
        return query(where, args);
    }

    public SdkCashier queryByUid(long uid) {
        ArrayList<SdkCashier> list = query("uid=?", new String[]{String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }
}
