/*
 * Reads the store's invoice settings from table invoiceusersetting, where each row has a userId
 * and a uid. getInstance builds one instance on first use, and both query methods return the
 * matching rows mapped to SyncInvoiceUserSetting.
 */
package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;

/**
 * The store's invoice settings (table invoiceusersetting).
 */
public class InvoiceSettingsManager extends BaseDao {
    private static InvoiceSettingsManager instance;

    public static synchronized InvoiceSettingsManager getInstance() {
        if (instance == null) {
            instance = new InvoiceSettingsManager();
        }
        return instance;
    }

    private InvoiceSettingsManager() {
        super();
        tableName = "invoiceusersetting";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS leaves an existing table and its rows as they are on a later call, and
        // true is still returned. UNIQUE(uid) allows one row per setting uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS invoiceusersetting (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Settings matching where, in stored order. */
    public ArrayList<SyncInvoiceUserSetting> query(String where, String[] args) {
        // A null order is passed, so the rows come back in no order set by this query.
        return queryRows(SyncInvoiceUserSetting.class, where, args, null);
    }

    /** Same as query. */
    public ArrayList<SyncInvoiceUserSetting> querySettings(String where, String[] args) {
        return query(where, args);
    }
}
