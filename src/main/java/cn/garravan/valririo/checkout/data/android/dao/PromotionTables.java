package cn.garravan.valririo.checkout.data.android.dao;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Schema of the promotion tables the checkout library reads. The sync fills them; the app's
 * database helper calls createTables once the database is open. promotionrule is created by the
 * app's schema; the columns the calculation reads are added to it when missing.
 */
public final class PromotionTables {
    /**
     * IF NOT EXISTS leaves an existing table unchanged. A column added to one of these statements
     * therefore will not reach databases where the table already exists; only promotionrule gets
     * missing columns added. Under SQLite's UNIQUE rules, several rows may still have a NULL uid.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionproductdiscount (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                    + " uid INTEGER, promotionRuleUid INTEGER, productUid INTEGER, discountType INTEGER, discount DECIMAL,"
                    + " discountPrice DECIMAL, promotionProductSelectionRuleUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfpricerule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userId INTEGER, uid INTEGER, promotionRuleUid INTEGER, limitSameProduct INTEGER,"
                    + " secondProductDiscount DECIMAL, promotionProductSelectionRuleUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionsecondproducthalfprice (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                    + " uid INTEGER, promotionRuleUid INTEGER, productUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionproductselectionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                    + " uid INTEGER, includeAll INTEGER DEFAULT 0, includeTagGroup INTEGER DEFAULT 0, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionproductselectionruleitem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userId INTEGER, uid INTEGER, productSelectionRuleUid INTEGER, entityType TEXT, entityKey INTEGER,"
                    + " includeType INTEGER DEFAULT 1, UNIQUE(uid))",
    };

    /** Columns of promotionrule the calculation reads, with their declarations. */
    private static final String[][] RULE_COLUMNS = {
            {"forCustomer", "INTEGER DEFAULT 0"},
            {"forShop", "INTEGER DEFAULT 1"},
            {"forEShop", "INTEGER DEFAULT 0"},
            {"enjoyCustomerDiscount", "INTEGER DEFAULT 0"},
            {"openPromotionCoupon", "INTEGER DEFAULT 0"},
            {"startDatetime", "TEXT"},
            {"endDatetime", "TEXT"},
            {"startTime", "TEXT"},
            {"endTime", "TEXT"},
            {"excludeDateTime", "TEXT"},
            {"customerCategoryUids", "TEXT"},
    };

    private PromotionTables() {
    }

    public static void createTables(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
        // Names are lowercased here, and the list's names are lowercased in the check below, so a
        // column that differs only in case counts as present.
        Set<String> columns = columnsOf(db, "promotionrule");
        // An empty set means promotionrule does not exist yet. The ALTERs would fail on it, so
        // they wait for a later call that finds the table.
        if (columns.isEmpty()) {
            return;
        }
        for (String[] column : RULE_COLUMNS) {
            if (!columns.contains(column[0].toLowerCase())) {
                // ADD COLUMN with a DEFAULT gives existing rows that default, so older rules read
                // forShop as 1.
                db.execSQL("ALTER TABLE promotionrule ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
    }

    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        if (cursor == null) {
            return names;
        }
        try {
            int nameIdx = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIdx).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
