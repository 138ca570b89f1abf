package app.db;

import java.util.List;

import cn.valririo.www.mo.SdkPrinterJob;

/** Print jobs kept on the till (table printerJob): one row a job, its lines as JSON text. */
public class PrinterJobDao extends BaseDao {
    private static PrinterJobDao instance;

    public static synchronized PrinterJobDao getInstance() {
        if (instance == null) {
            instance = new PrinterJobDao();
        }
        return instance;
    }

    private PrinterJobDao() {
        super();
        tableName = "printerJob";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS printerJob (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, job TEXT, UNIQUE(uid))");
        return true;
    }

    public List<SdkPrinterJob> query(String where, String[] args) {
        return queryRows(SdkPrinterJob.class, where, args, null);
    }

    /** Stores the job in place of the one with its uid. */
    public synchronized long insert(SdkPrinterJob job) {
        return saveRow(job);
    }

    public synchronized long update(SdkPrinterJob job) {
        return saveRow(job);
    }

    public synchronized void clear() {
        db.delete(tableName, null, null);
    }
}
