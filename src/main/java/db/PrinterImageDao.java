/*
 * Reads the synced receipt images into SdkPrinterImage objects through a lazily created singleton
 * and a filtered query.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkPrinterImage;

/**
 * Images printed on receipts (table printerimage, filled by the sync).
 */
public class PrinterImageDao extends BaseDao {
    private static PrinterImageDao instance;

    /**
     * Synchronized lazy creation keeps one shared instance across threads.
     */
    public static synchronized PrinterImageDao getInstance() {
        if (instance == null) {
            instance = new PrinterImageDao();
        }
        return instance;
    }

    private PrinterImageDao() {
        super();
        tableName = "printerimage";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS makes repeated calls harmless; the table declared here has only id, userId
        // and uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS printerimage (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    /**
     * No ordering is passed, so rows come back unsorted.
     */
    public ArrayList<SdkPrinterImage> query(String where, String[] args) {
        return queryRows(SdkPrinterImage.class, where, args, null);
    }
}
