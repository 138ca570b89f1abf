package app.config;

import java.util.List;

import app.db.DbHelper;
import cn.valririo.www.mo.ValririoAccount;

/**
 * Fills the local tables from the server for a signed-in account, through DbHelper's table sync.
 * The calls block (they run the sync on the calling thread), so callers start them off the main
 * thread; progress reaches the bus as ProgressEvent (percents, then 100 or -1, then 666).
 */
public final class AccountSync {

    private AccountSync() {
    }

    /** Syncs every table for account; when not incremental, the overall sync version starts again from 0. */
    public static void startSync(ValririoAccount account, boolean incremental, Runnable onDone) {
        syncTables(account, null, incremental, onDone);
    }

    /**
     * Syncs the tables of the given sync entity classes (all tables when null or empty) for
     * account, then stores the versions fetched, then runs onDone (when not null).
     */
    public static synchronized void syncTables(ValririoAccount account, List<? extends Class<?>> entities,
                                               boolean incremental, Runnable onDone) {
        if (account != null && account.getAccount() != null) {
            ApiConfig.commonParams.put("account", account.getAccount());
        }
        DbHelper.syncTables.clear();
        if (entities != null) {
            DbHelper.syncTables.addAll(entities);
        }
        if (!incremental) {
            DbHelper.syncVersion = 0;
            replaceOtherAccountRows(account);
        }
        DbHelper.resetSync();
        DbHelper.runSync();
        DbHelper.completeSync();
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * a sign-in of another account than the one whose rows the synced tables hold empties those tables and sets
     * their versions back, so this account's rows (its cashiers first) come whole in place of the last account's.
     */
    private static void replaceOtherAccountRows(ValririoAccount account) {
        if (account == null || account.getAccount() == null) {
            return;
        }
        android.content.SharedPreferences prefs = cn.valririo.www.app.ManagerApp.getInstance()
                .getSharedPreferences(app.common.AppSettings.PREFS_NAME, android.content.Context.MODE_PRIVATE);
        String last = prefs.getString("syncedAccount", null);
        if (last != null && !last.equals(account.getAccount())) {
            java.util.List<String> tables = new java.util.ArrayList<>();
            android.database.Cursor cursor = DbHelper.getDatabase().rawQuery("SELECT tableName FROM syncState", null);
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                DbHelper.closeCursor(cursor);
            }
            for (String table : tables) {
                if (DbHelper.tableExists(table)) {
                    DbHelper.getDatabase().delete(table, null, null);
                }
                DbHelper.resetSyncVersion(table);
            }
        }
        prefs.edit().putString("syncedAccount", account.getAccount()).apply();
    }
}
