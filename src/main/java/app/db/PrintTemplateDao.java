package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;

/**
 * Print templates from the server (table clientPrintTemplate): one row a template (uid) of a type
 * and paper size, its layout as JSON (jsonData).
 */
public class PrintTemplateDao extends BaseDao {
    public static final PrintTemplateDao INSTANCE = new PrintTemplateDao();

    private PrintTemplateDao() {
        super();
        tableName = "clientPrintTemplate";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS clientPrintTemplate (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " jsonData TEXT, metaData TEXT, templateType INTEGER, templateSize INTEGER, useType INTEGER,"
                + " enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Templates matching where, in stored order. */
    public ArrayList<SyncClientPrintTemplate> query(String where, String[] args) {
        return queryRows(SyncClientPrintTemplate.class, where, args, null);
    }
}
