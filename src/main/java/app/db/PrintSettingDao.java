package app.db;

import java.util.List;

import cn.valririo.www.mo.SdkPrintSetting;

/** The till's print settings (table printSetting): one row a setting, one of them the default. */
public class PrintSettingDao extends BaseDao {
    private static PrintSettingDao instance;

    public static synchronized PrintSettingDao getInstance() {
        if (instance == null) {
            instance = new PrintSettingDao();
        }
        return instance;
    }

    private PrintSettingDao() {
        super();
        tableName = "printSetting";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS printSetting (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT,"
                + " isDefault INTEGER, UNIQUE(uid))");
        return true;
    }

    public List<SdkPrintSetting> queryAll() {
        return queryRows(SdkPrintSetting.class, null, null, null);
    }

    /** The setting marked default (the first such row), or null. */
    public SdkPrintSetting queryDefault() {
        List<SdkPrintSetting> rows = queryRows(SdkPrintSetting.class, "isDefault=?", new String[]{"1"}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
