/*
 * Creates the guider table and reads guiders matching a where clause; instance() and getInstance()
 * return the same lazily created DAO, and listByWhere only forwards to query.
 */
package app.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.valririo.www.vo.SdkGuider;

/**
 * Sales guiders (table guider, filled by the sync).
 */
public class SdkGuiderDao extends BaseDao {
    private static SdkGuiderDao instance;

    public static synchronized SdkGuiderDao getInstance() {
        if (instance == null) {
            instance = new SdkGuiderDao();
        }
        return instance;
    }

    private SdkGuiderDao() {
        super();
        tableName = "guider";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) keeps one row per guider uid; enable defaults to 1, and the method reports
        // true once the statement has run.
        db.execSQL("CREATE TABLE IF NOT EXISTS guider (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, jobNumber TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkGuider> query(String where, String[] args) {
        return queryRows(SdkGuider.class, where, args, null);
    }

    /** The same as getInstance(), for callers that write instance(). */
    public static SdkGuiderDao instance() {
        return getInstance();
    }

    public ArrayList<SdkGuider> listByWhere(String where, String[] args) {
        return query(where, args);
    }
}
