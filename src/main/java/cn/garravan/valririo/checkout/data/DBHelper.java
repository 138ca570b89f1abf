package cn.garravan.valririo.checkout.data;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Holds the app database for the checkout library's DAOs. RamStatic.initDataProvider() sets it
 * from app.db.DbHelper; the DAOs read it.
 */
public final class DBHelper {
    private static volatile SQLiteDatabase database;

    private DBHelper() {
    }

    public static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
