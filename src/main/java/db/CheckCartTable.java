package db;

import app.db.CheckProductDao;

/**
 * The check cart: the products counted at the till outside any stock-taking plan (rows of
 * product_check whose plan and participant are unset).
 */
public class CheckCartTable {
    private static CheckCartTable instance;

    public static synchronized CheckCartTable getInstance() {
        if (instance == null) {
            instance = new CheckCartTable();
        }
        return instance;
    }

    private CheckCartTable() {
    }

    /** Empties the check cart. */
    public void clear() {
        CheckProductDao.getInstance().delete("(planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)", null);
    }
}
