package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.StocktakingSchemeTaskResult;

/**
 * Progress of stock-taking scheme tasks (table stocktakingSchemeTaskResult): one row a product (uid) counted in a
 * task (schemeTaskUid) of a scheme (schemeUid), with what was counted.
 */
public class StocktakingProgressManager extends BaseDao {
    private static final String[] KEY = {"schemeUid", "schemeTaskUid", "uid"};
    private static StocktakingProgressManager instance;

    public static synchronized StocktakingProgressManager getInstance() {
        if (instance == null) {
            instance = new StocktakingProgressManager();
        }
        return instance;
    }

    private StocktakingProgressManager() {
        super();
        tableName = "stocktakingSchemeTaskResult";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS stocktakingSchemeTaskResult (id INTEGER PRIMARY KEY AUTOINCREMENT, schemeUid INTEGER,"
                + " schemeTaskUid INTEGER, uid INTEGER, sdkProduct TEXT, quantity NUMERIC, schemeUserId NUMERIC,"
                // the result's columns from the start: a query prepared before they were added later kept the
                // first four columns only, so a count read back to add up came without its quantity
                + " createDatetime TEXT, sysUpdateDatetime TEXT)");
        return true;
    }

    /** Results matching where, in stored order. */
    public ArrayList<StocktakingSchemeTaskResult> queryWhere(String where, String[] args) {
        return queryRows(StocktakingSchemeTaskResult.class, where, args, null);
    }

    /** How many products were counted in the task. */
    public long getCheckedCount(long schemeUid, long schemeTaskUid) {
        return queryWhere("schemeUid=? AND schemeTaskUid=?", new String[]{String.valueOf(schemeUid), String.valueOf(schemeTaskUid)}).size();
    }

    /** Stores the result in place of the row of the same scheme, task and product. */
    public synchronized long save(StocktakingSchemeTaskResult result) {
        return RowMapper.save(db, tableName, result, KEY);
    }
}
