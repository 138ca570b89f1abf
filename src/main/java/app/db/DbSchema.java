package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Tables the code reads and writes whose schema no DAO of the app holds: the plainest schema the
 * queries and inserts of the code need (the server's sync adds any further column it sends).
 */
final class DbSchema {
    private DbSchema() {
    }

    static final String[] TABLES = {
            // sync state: per table, the version last fetched and whether a sync of it is under way
            "CREATE TABLE IF NOT EXISTS syncState (tableName TEXT PRIMARY KEY, version INTEGER DEFAULT 0, syncing INTEGER DEFAULT 0)",
    };

    static void createTables(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }
}
