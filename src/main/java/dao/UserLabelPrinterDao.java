package dao;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkUserLabelPrinter;

/** The store's label printers (table userLabelPrinter): one row a printer uid with its name, address and order rule. */
public class UserLabelPrinterDao extends BaseDao {
    private static UserLabelPrinterDao instance;

    public static synchronized UserLabelPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserLabelPrinterDao();
        }
        return instance;
    }

    private UserLabelPrinterDao() {
        super();
        tableName = "userLabelPrinter";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS userLabelPrinter (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT,"
                + " address TEXT, printOrderTypeRule TEXT, UNIQUE(uid))");
        return true;
    }

    /** Stores the printer in place of the one with its uid. */
    public synchronized long update(SdkUserLabelPrinter printer) {
        return saveRow(printer);
    }
}
