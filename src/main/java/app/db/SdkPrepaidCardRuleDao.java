/*
 * Gives the prepaidcardrule table one shared access object: getInstance hands out a single
 * instance, createTable makes the table when absent, and queryList reads rows as
 * SdkPrepaidCardRule objects.
 */
package app.db;

import java.util.ArrayList;

import cn.valririo.www.mo.SdkPrepaidCardRule;

/**
 * Prepaid card rules (table prepaidcardrule, filled by the sync).
 */
public class SdkPrepaidCardRuleDao extends BaseDao {
    private static SdkPrepaidCardRuleDao instance;

    /**
     * Synchronized so two threads calling at once cannot each build their own instance.
     */
    public static synchronized SdkPrepaidCardRuleDao getInstance() {
        if (instance == null) {
            instance = new SdkPrepaidCardRuleDao();
        }
        return instance;
    }

    private SdkPrepaidCardRuleDao() {
        super();
        tableName = "prepaidcardrule";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS leaves an existing table as it is, so a column added here reaches only new
        // databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS prepaidcardrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, enable INTEGER,"
                + " beginDateTime TEXT, endDateTime TEXT, sellPrice TEXT, posPayCheckPwd INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Rules matching where, in stored order. */
    public ArrayList<SdkPrepaidCardRule> queryList(String where, String[] args) {
        return queryRows(SdkPrepaidCardRule.class, where, args, null);
    }
}
