/*
 * Holds the CREATE TABLE statements for tables that no DAO creates, and createTables runs them one
 * by one against a WCDB SQLiteDatabase, in array order. Every statement says IF NOT EXISTS, so
 * calling createTables again on a database that already has these tables does nothing. Most tables
 * pair a local AUTOINCREMENT id with a uid under UNIQUE(uid). The others have no unique uid:
 * syncState is keyed by tableName, and the stock-taking tables, notifyRecord, userconfig and
 * paymentswitch have no unique key beyond id.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Tables the code reads and writes whose schema no DAO of the app holds: the plainest schema the
 * queries and inserts of the code need (the server's sync adds any further column it sends).
 */
final class DbSchema {
    /**
     * Everything the class offers is static, so the private constructor keeps it from being
     * instantiated.
     */
    private DbSchema() {
    }

    /**
     * Each entry must be one complete statement, because createTables hands each entry to execSQL
     * on its own. Flags are INTEGER 0/1 columns with a DEFAULT. A row inserted into category
     * without enable or parentUid gets enable 1 and parentUid 0. Under UNIQUE(uid), a second row
     * with the same uid fails on the constraint unless the insert names a conflict algorithm. Rows
     * whose uid is NULL do not clash, since SQLite treats NULLs as distinct in a UNIQUE index. No
     * table declares a foreign key, so the order of entries does not matter for creation.
     */
    static final String[] TABLES = {
            // sync state: per table, the version last fetched and whether a sync of it is under way
            "CREATE TABLE IF NOT EXISTS syncState (tableName TEXT PRIMARY KEY, version INTEGER DEFAULT 0, syncing INTEGER DEFAULT 0)",
            // product master data (the product table itself is ProductTable's)
            "CREATE TABLE IF NOT EXISTS category (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " parentUid INTEGER DEFAULT 0, name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS categoryOption (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " sdkCategoryUid INTEGER, categoryOrder INTEGER, discount DECIMAL, hideFromClient INTEGER DEFAULT 0,"
                    + " hideFromEShop INTEGER DEFAULT 0, eShopDisplayName TEXT, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS productUnitExchange (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " productUid INTEGER, productUnitUid INTEGER, exchangeQuantity DECIMAL, isBase INTEGER DEFAULT 0,"
                    + " enable INTEGER DEFAULT 1, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS productcommonattribute (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " productUid INTEGER, enableBatch INTEGER DEFAULT 0, enableSN INTEGER DEFAULT 0, brandUid INTEGER, stockPosition TEXT, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS productoption (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " productUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS passproduct (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " productUid INTEGER, productName TEXT, description TEXT, price DECIMAL, times INTEGER, enable INTEGER DEFAULT 1,"
                    + " promotionRuleUid INTEGER, timeLimitable INTEGER, usageLimitType INTEGER DEFAULT 0, usageLimitTimes DECIMAL,"
                    + " pointExchangeAmount DECIMAL, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS producttag (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " name TEXT, UNIQUE(uid))",
            // staff
            "CREATE TABLE IF NOT EXISTS cashier (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " jobNumber TEXT, name TEXT, password TEXT, enable INTEGER DEFAULT 1, authBackend INTEGER DEFAULT 0,"
                    + " authFrontend INTEGER DEFAULT 0, sdkCashierAuths TEXT, UNIQUE(uid))",
            // stock-taking
            "CREATE TABLE IF NOT EXISTS productBatchForCheck (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER,"
                    + " batchNo TEXT, enabled INTEGER DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS productStocksCheck (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, stock DECIMAL)",
            "CREATE TABLE IF NOT EXISTS productSellAdjust (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, batchNo TEXT,"
                    + " productUnitUid INTEGER, adjustQty DECIMAL, subQty DECIMAL)",
            "CREATE TABLE IF NOT EXISTS StockTakingPlanProductBatchStockItem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " productUid INTEGER, productBatchNo TEXT, baseUnitStock DECIMAL, updatedDatetime TEXT)",
            "CREATE TABLE IF NOT EXISTS StockTakingProductBatchItem (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER,"
                    + " batchNo TEXT)",
            "CREATE TABLE IF NOT EXISTS TicketSimpleInfoForStockTaking (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, sn TEXT,"
                    + " datetime TEXT, cashierUid INTEGER, reversed INTEGER DEFAULT 0, refund INTEGER DEFAULT 0, reverseTime TEXT,"
                    + " UNIQUE(uid))",
            // web orders
            "CREATE TABLE IF NOT EXISTS productorderallocationtask (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                    + " productOrderNo TEXT, UNIQUE(uid))",
            // product sync inbox and user settings
            "CREATE TABLE IF NOT EXISTS notifyRecord (id INTEGER PRIMARY KEY AUTOINCREMENT, messageType INTEGER, toUserId INTEGER,"
                    + " clientType INTEGER DEFAULT 0, fetched INTEGER DEFAULT 0, fetchDate TEXT, messageContent TEXT,"
                    + " hasSubTable INTEGER DEFAULT 0)",
            // the account's options (SyncUserOption, SyncUserOptionExt) and its delivery types (DeliverBean), one table each
            "CREATE TABLE IF NOT EXISTS userOption (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, stockBelowZero INTEGER DEFAULT 0,"
                    + " balanceRoundingFen INTEGER DEFAULT 0, balanceRoundingJiao INTEGER DEFAULT 0, balanceRoundingYuan INTEGER DEFAULT 0,"
                    + " balanceWipeZeroFen INTEGER DEFAULT 0, balanceWipeZeroJiao INTEGER DEFAULT 0, balanceWipeMode INTEGER DEFAULT 0,"
                    + " ticketReceiptMessage TEXT, labelMessage TEXT, serviceFeeRate DECIMAL, balanceWipeLimitPayMethods TEXT, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS userOptionExt (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " balanceWipeHalveMode INTEGER DEFAULT 0, allowCustomAmountRounding INTEGER, manualBalanceWipeMode TEXT, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS deliverBean (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, typeId INTEGER, type TEXT,"
                    + " UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS userconfig (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, configTypeNumber INTEGER,"
                    + " configValue TEXT)",
            // customers
            "CREATE TABLE IF NOT EXISTS shoppingcardrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS shoppingcardbasis (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " shoppingCardRuleUid INTEGER, categoryUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS customertag (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))",
            // payments and promotions
            "CREATE TABLE IF NOT EXISTS paymentswitch (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, payMethodCode INTEGER,"
                    + " enable INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS promotioncombo (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " promotionComboGroupUid INTEGER, productUid INTEGER, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " promotionCouponUid INTEGER, name TEXT, enable INTEGER DEFAULT 1, forRShop INTEGER DEFAULT 0, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionstackablerule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " name TEXT, UNIQUE(uid))",
            "CREATE TABLE IF NOT EXISTS promotionstackableruleitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                    + " uid INTEGER, stackableRuleUid INTEGER, promotionRuleUid INTEGER, UNIQUE(uid))",
    };

    /**
     * Runs no transaction of its own. If a statement fails, the tables before it stay created and
     * the ones after it are not. Calling again is harmless, because each statement skips a table
     * that exists. A table that already exists is not altered either, so a column added to an
     * entry here reaches only databases where that table is created afresh.
     */
    static void createTables(SQLiteDatabase db) {
        for (String sql : TABLES) {
            // execSQL throws on a statement it cannot run, which ends the loop at that entry.
            db.execSQL(sql);
        }
    }
}
