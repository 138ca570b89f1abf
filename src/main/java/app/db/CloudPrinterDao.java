package app.db;

import java.util.ArrayList;

import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * Cloud printers set up on the till (table cloudPrinter): one row a printer slot (uid) with the
 * printer's brand, server id, key and name.
 */
public class CloudPrinterDao extends BaseDao {
    private static CloudPrinterDao instance;

    public static synchronized CloudPrinterDao getInstance() {
        if (instance == null) {
            instance = new CloudPrinterDao();
        }
        return instance;
    }

    private CloudPrinterDao() {
        super();
        tableName = "cloudPrinter";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS cloudPrinter (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, brand INTEGER,"
                + " serverId TEXT, serverSecretKey TEXT, serverName TEXT, cardNo TEXT, printType INTEGER,"
                + " labelWidth INTEGER, labelHeight INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Printers matching where, in stored order. */
    public ArrayList<SdkCloudPrinter> query(String where, String[] args) {
        return queryRows(SdkCloudPrinter.class, where, args, null);
    }

    /** Stores the printer in place of the one of its uid. */
    public synchronized long save(SdkCloudPrinter printer) {
        return saveRow(printer);
    }

    /** Same as save. */
    public synchronized long insert(SdkCloudPrinter printer) {
        return save(printer);
    }

    /** Removes the printer of this printer's uid. */
    public synchronized int delete(SdkCloudPrinter printer) {
        return db.delete(tableName, "uid=?", new String[]{String.valueOf(printer.getUid())});
    }
}
