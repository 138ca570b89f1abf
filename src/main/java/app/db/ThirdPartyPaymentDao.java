/*
 * Reads and writes the thirdpartypayment rows through BaseDao's shared db. One instance is built
 * lazily and is reached by getInstance() or instance(). Its constructor sets tableName before any
 * other call uses it. createTable makes the table when it is absent, query maps rows matching a
 * where clause to payments, and insert adds one payment.
 */
package app.db;

import java.util.ArrayList;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/**
 * Third-party payments (vouchers, platform coupons) of a ticket (table thirdpartypayment), by the ticket's sn.
 */
public class ThirdPartyPaymentDao extends BaseDao {
    private static ThirdPartyPaymentDao instance;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ThirdPartyPaymentDao getInstance() {
        if (instance == null) {
            instance = new ThirdPartyPaymentDao();
        }
        return instance;
    }

    /** The same as getInstance(), for callers that write instance(). */
    public static ThirdPartyPaymentDao instance() {
        return getInstance();
    }

    private ThirdPartyPaymentDao() {
        super();
        tableName = "thirdpartypayment";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS thirdpartypayment (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, status INTEGER DEFAULT 0)");
        return true;
    }

    public ArrayList<SdkThirdPartyPayment> query(String where, String[] args) {
        // The null last argument gives no ordering of its own.
        return queryRows(SdkThirdPartyPayment.class, where, args, null);
    }

    public synchronized long insert(SdkThirdPartyPayment payment) {
        // Gives an empty key array, where saveCustomer gives sn to replace the row stored before;
        // the long from RowMapper.save is returned as is.
        return RowMapper.save(db, tableName, payment, new String[0]);
    }
}
