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
        }
        DbHelper.resetSync();
        DbHelper.runSync();
        DbHelper.completeSync();
        if (onDone != null) {
            onDone.run();
        }
    }
}
