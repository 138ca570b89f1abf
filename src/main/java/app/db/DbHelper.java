package app.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import cn.valririo.www.app.ManagerApp;

/**
 * Opens the app's SQLite database (a file in the app context's database path) and creates every
 * table the DAOs use; small helpers over the schema (table/column checks, counts, IN lists); and
 * the table sync from the server (run by {@link TableSync}).
 * Also called as DatabaseHelper in a few places: those callers use this class.
 */
public final class DbHelper {
    private static final String TAG = "DbHelper";
    /** File name of the app database, in the context's database directory. */
    public static final String DATABASE_NAME = "pos.db";

    private static final DbHelper INSTANCE = new DbHelper();
    private static volatile SQLiteDatabase database;
    private static volatile boolean ready;

    /** Entity classes (cn.garravan.valririo.sync.entity.Sync*) the next runSync() fetches; empty: all of {@link TableSync#ALL_TABLES}. */
    public static final List<Class<?>> syncTables = new ArrayList<>();
    /** Version the server last answered for a full sync; 0 makes the next sync fetch everything. */
    public static volatile long syncVersion;

    private DbHelper() {
    }

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    /** The app database, opened (and its tables created) on first use. */
    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db != null && ready) {
            return db;
        }
        synchronized (DbHelper.class) {
            if (database == null) {
                open(ManagerApp.getInstance());
            }
            return database;
        }
    }

    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public static SQLiteDatabase database() {
        return getDatabase();
    }

    /**
     * Opens the database file in context's database path, when not open yet, and creates the
     * tables. The handle is published before the tables are made, so the DAOs made while
     * creating tables already get it.
     */
    public static synchronized void open(Context context) {
        if (database != null) {
            return;
        }
        File file = context.getDatabasePath(DATABASE_NAME);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        createTables();
        ready = true;
    }

    /** Closes the database; the next getDatabase() opens it again. */
    public static synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        ready = false;
    }

    /** Whether the database is open and its tables made. */
    public boolean isReady() {
        return ready && database != null && database.isOpen();
    }

    public int delete(String table, String where, String[] args) {
        return getDatabase().delete(table, where, args);
    }

    /**
     * The classes whose createTable() makes the app's tables: Java DAOs reached by getInstance(),
     * Kotlin objects by INSTANCE. Taken by name, so a DAO that is not in a build leaves only its
     * own table out.
     */
    static final String[] TABLE_CLASSES = {
            "app.db.ProductTable",
            "app.db.TicketDao",
            "app.db.TicketItemTable",
            "app.db.PaymentTable",
            "app.db.HangOrderItemDao",
            "app.db.HangReceiptDao",
            "app.db.PromotionComboGroupDao",
            "app.db.CheckProductDao",
            "app.db.RestaurantAreaDao",
            "app.db.PromotionRuleDao",
            "app.db.ProductAttributeDao",
            "app.db.TicketCustomerDao",
            "app.db.ShoppingCardCostDao",
            "app.db.PrepaidCardCostDao",
            "app.db.SubsidyAmountDao",
            "app.db.TicketUsedCouponDao",
            "app.db.CreateCouponDao",
            "app.db.TicketExtDao",
            "app.db.TicketPaymentOperateLogDao",
            "app.db.ProductOrderItemTakeawaySubItemDao",
            "app.db.ProductOrderPackageDao",
            "app.db.ProductorderAllocationTaskItemDao",
            "app.db.DeliveryDowngradeHistoryDao",
            "app.db.ProductOrderPayInfoDao",
            "app.db.CategoryOptionDao",
            "app.db.ProductImageDao",
            "app.db.SdkGuiderDao",
            "app.db.UserCustomerAttributeDao",
            "app.db.ProductTagDao",
            "app.db.ProductCustomerPriceManager",
            "app.db.BrandService",
            "app.db.SqlQueryHelper",
            "app.db.BatchPriceManager", "app.db.QuickCashService", "db.ProductLimitStockDao", "db.StockLimitDao",
            "app.db.ThirdPartyPaymentDao",
            "app.db.CustomerPassProductDao",
            "app.db.SelfTakeLocationDao",
            "db.BleDeviceDao",
            "db.CustomerPayMethodConfigDao",
            "db.CustomerPayMethodDao",
            "db.CustomerPointRuleDao",
            "db.DiscardReasonDao",
            "db.PayMethodSubDao",
            "db.PayMethodTable",
            "db.PaySubNumberDao",
            "db.PaymethodMergeDao",
            "db.PointExchangeAmountDao",
            "db.PrinterImageDao",
            "db.ProductAttributePackageDao",
            "db.ProductUnitDao",
            "db.PromotionCouponDao",
            "db.PromotionOptionPackageDao",
            "db.UserTicketTagDao",
            "db.UserTicketTagGroupDao",
            "app.db.TakeoutOrderDao",
            "app.db.TakeoutOrderItemTable",
            "app.db.TakeoutOrderExtDao",
            "app.db.KitchenOrderDao",
            "app.db.InvoicePrinter",
            "app.db.CaseProductDao",
            "app.db.BrandNoRuleTable",
            "app.db.DeviceTypeUtil",
            "app.db.ProductOrderItemComboGroupDao",
            "app.db.OrderRefundRequestTable",
            "app.db.ProductBatchTable",
            "app.db.ProductStockTable",
            "app.db.CaseProductItemTable",
            "app.db.StockTakingSalesDao",
            "app.db.TicketItemBatchStockTakingDao",
            "app.db.StockTakingAdjustTable",
            "stocktaking.StockTakingTemplateTable",
            "stocktaking.StockTakingTemplateProductChangeTable",
            "stocktaking.StockTakingSelectionDao",
            "app.db.CustomerPrivilegeCardRuleTable",
            "app.db.CustomerPrivilegeCardRuleItemTable",
            "app.db.ChargeRuleGiftItemDbHelper",
            "app.db.CustomerPointExchangeProductDao",
            "app.db.PromotionComboCategoryDao",
            "app.db.PromotionProductRedemptionGroupTable",
            "app.db.PromotionRedemptionTable",
            "app.db.RecommendationProductTable",
            "app.db.RecommendationCriteriaTable",
            "app.db.ClientPrinterDao",
            "app.db.ClientPrinterConfigTable",
            "app.db.LabelTemplateDao",
            "app.db.ProductProduceCipherTable",
            "app.db.ProductProduceCipherGroupTable",
            "app.db.ProductRestaurantTableDao",
            "app.db.RestaurantKdsProcessProductTable",
            "app.db.RfidProductBindingDao",
            "app.db.SecondScreenAdTable",
            "app.db.UserTable",
            "app.db.FlowDao",
            "app.db.AiOperateLogTable",
            "app.db.OrcAnalyzeTicketDao",
            "app.db.TalkAckPendingTable",
            "dao.LianTaiConfigDao",
            "dao.PendingOrderCouponCostDao",
            "dao.TableStatusDao",
            "dao.PendingOrderRefundDao",
            "app.db.HandoverDao",
            "app.db.SyncRfidBindingRepo",
            "app.db.CustomerCategoryRepo",
            "app.db.CloudPrinterDao",
            "app.db.PrinterJobDao",
            "app.db.PrintSettingDao",
            "dao.UserLabelPrinterDao",
            "app.db.SyncConfigManager",
            "app.db.StocktakingProgressManager",
            "app.db.ShoppingCardProductRuleDao",
            "app.db.InvoiceSettingsManager",
            "app.db.CustomerSearchCache",
            "db.CheckHistoryDao",
            "app.db.SyncSelfServiceOrderDao",
            "app.db.PrintTemplateDao",
            "app.db.PrinterSettingsStore",
            "db.PrintDayNoDao",
            "table.ProductReminderTable",
            "db.SupplierDao",
            "db.ProductSupplierRangeTable", // OutboundActivity
            "db.SyncNotificationDao",
            "db.InputRecordDao",
            "app.db.ProductExtBarcodeDao",
            "app.db.RestaurantTableDao",
            "db.CustomerPassProductItemDao",
            "app.db.VipUserDb",
            "app.db.VipTypeTerminalDeviceDb",
            "app.db.StockTakingProductBatchDao",
            "app.db.StockTakingItemDao",
            "app.db.PassProductItemDao",
            "app.db.SdkPrepaidCardRuleDao",
            "app.db.RecommendationRuleTable",
            "app.db.GratuityRuleDao",
            "app.db.TravelToCustomerRuleDao",
            "app.db.DataTrackTable",
            "app.db.TvMarkDao",
            "app.db.TvMarkItemDao",
            "app.db.SelfServiceOrderPayInfoDao",
            "app.db.SelfServiceOrderItemDao",
            "app.db.SelfServiceOrderItemAttributeDao",
            "app.db.ProductOrderItemAttributeDao",
            "db.StocktakingRfidCardEpcRepository",
            "app.db.CombProductItemDao",
            "app.db.PromotionComboGroupProductDao",
    };

    /** Creates every table of the app: the plain tables of {@link DbSchema}, then each DAO's createTable(). */
    static void createTables() {
        DbSchema.createTables(database);
        // discount: the promotion tables the checkout engine reads (and the promotionrule columns it needs)
        cn.garravan.valririo.checkout.data.android.dao.PromotionTables.createTables(database);
        for (String name : TABLE_CLASSES) {
            // one table failing (an odd old file, a DAO not built) must not keep the others out
            try {
                Class<?> type = Class.forName(name);
                Object dao = null;
                for (String field : new String[]{"INSTANCE", "instance"}) {
                    try {
                        dao = type.getField(field).get(null);
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // next form
                    }
                }
                if (dao == null) {
                    try {
                        dao = type.getMethod("getInstance").invoke(null);
                    } catch (NoSuchMethodException ignored) {
                        dao = null;
                    }
                }
                if (dao == null) {
                    // the class is being set up right now (its own first use opened the database)
                    java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
                    c.setAccessible(true);
                    dao = c.newInstance();
                }
                type.getMethod("createTable").invoke(dao);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                Log.e(TAG, "createTable failed: " + name, e);
            }
        }
    }

    public static boolean tableExists(String table) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE LIMIT 1",
                    new String[]{table});
            return cursor != null && cursor.moveToFirst();
        } finally {
            closeCursor(cursor);
        }
    }

    public static void dropTable(String table) {
        getDatabase().execSQL("DROP TABLE IF EXISTS `" + table + "`");
    }

    /** Column names of table, in order; empty when the table is absent. */
    public static String[] getColumns(String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("PRAGMA table_info(`" + table + "`)", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } finally {
            closeCursor(cursor);
        }
        return names.toArray(new String[0]);
    }

    public static boolean hasColumn(String table, String column) {
        for (String name : getColumns(table)) {
            if (name.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds column to table when the table has no such column (an upgrade of an older file).
     * defaultValue is SQL text (for example "0", "''" or "NULL").
     */
    public static boolean addColumn(String table, String column, String type, String defaultValue) {
        if (!tableExists(table) || hasColumn(table, column)) {
            return false;
        }
        String sql = "ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + type;
        if (defaultValue != null) {
            sql += " DEFAULT " + defaultValue;
        }
        getDatabase().execSQL(sql);
        return true;
    }

    public static boolean addColumnIfAbsent(String table, String column, String type, String defaultValue) {
        return addColumn(table, column, type, defaultValue);
    }

    /** Rows of table (a table name or a join) matching where; where may be null. */
    public static int count(String table, String where, String[] args) {
        return (int) countWhere(table, where, args);
    }

    public static long countRows(String table, String where, String[] args) {
        return countWhere(table, where, args);
    }

    public static long queryCount(String table, String where, String[] args) {
        return countWhere(table, where, args);
    }

    public static long countWhere(String from, String where, String[] args) {
        String sql = "SELECT COUNT(*) FROM " + from;
        if (where != null && !where.trim().isEmpty()) {
            // a where ending in LIMIT 1 counts within a subquery, so the limit bounds the rows read
            if (where.toUpperCase().contains(" LIMIT ")) {
                sql = "SELECT COUNT(*) FROM (SELECT 1 FROM " + from + " WHERE " + where + ")";
            } else {
                sql += " WHERE " + where;
            }
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            closeCursor(cursor);
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** "1,2,3" for an IN (...) list of numeric ids; null entries are skipped. */
    public static String joinIds(Collection<? extends Number> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            Iterator<? extends Number> it = ids.iterator();
            while (it.hasNext()) {
                Number id = it.next();
                if (id == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id.longValue());
            }
        }
        return sb.toString();
    }

    public static String joinToInClause(Collection<? extends Number> ids) {
        return joinIds(ids);
    }

    public static String joinUids(Collection<? extends Number> uids) {
        return joinIds(uids);
    }

    // ---- table sync: the work is in TableSync ----

    /** Clears the state of a previous sync run (stage, failure) before a new run. */
    public static void resetSync() {
        TableSync.reset();
    }

    /**
     * Fetches the tables in {@link #syncTables} (all tables when empty and sync is enabled) from
     * the server and stores their rows, on the calling thread; progress goes out as ProgressEvent
     * (percent, then 100 on success or -1 on failure, then 666 at the end).
     */
    public static void runSync() {
        TableSync.run(new ArrayList<>(syncTables));
    }

    /** Stores the versions of the tables the last run fetched, so the next run asks only for newer rows. */
    public static void completeSync() {
        TableSync.complete();
    }

    public static void setSyncEnabled(boolean enabled) {
        TableSync.setEnabled(enabled);
    }

    /** Progress (percent) the next run starts counting from. */
    public static void setSyncStage(int stage) {
        TableSync.setStage(stage);
    }

    /** Marks table as being synced; a mark still there at the next start means that sync broke off. */
    public static void markSyncStart(String table) {
        TableSync.markStart(table);
    }

    public static void removeSyncMark(String table) {
        TableSync.removeMark(table);
    }

    /** Makes the next sync of table fetch all its rows again. */
    public static void resetSyncVersion(String table) {
        TableSync.resetVersion(table);
    }
}
