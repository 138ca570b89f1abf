/*
 * run turns entity classes into table names, or falls back to ALL_TABLES, and calls syncTable for
 * each. syncTable posts one request per page and hands each page's rows to writeRows, which widens
 * or creates the table through ensureColumns and converts values through toValues. The versions
 * the server answers are only held in the static fetchedVersions map, under the class lock, until
 * complete() writes them to syncState and raises DbHelper.syncVersion; reset() drops them
 * unstored. Without complete() after a run, the next run asks from the old versions again.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config.ApiConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;

/**
 * Fills tables from the server: for each table, asks "pos/v1/sync/table" (on ApiConfig.baseUrl, with
 * ApiConfig.commonParams plus table, version and page) for the rows changed since the version
 * stored for it, page by page, and writes them (a row with a uid replaces the row of that uid).
 * The answer is {"status":"success","data":{"rows":[{column:value,...}],"version":N,"hasMore":bool}}.
 * Progress goes to the bus as ProgressEvent: percents, then 100 (all done) or -1 (failed), then 666.
 * Versions and "sync started" marks are kept in the syncState table.
 */
final class TableSync {
    private static final String TAG = "TableSync";
    static final String PATH = "pos/v1/sync/table";
    static final String STATE_TABLE = "syncState";
    /**
     * Each page's request waits at most this long; when it runs out, future.get throws and run
     * stops with -1.
     */
    private static final long TIMEOUT_SECONDS = 60;

    /** The tables a full sync fetches (the server's data the app reads). */
    static final String[] ALL_TABLES = {
            "user", "cashier", "category", "categoryOption", "product", "productUnit", "productUnitExchange",
            "productcommonattribute", "productoption", "producttagmapping", "productBatch", "caseProductItemForRetail",
            "customertag", "producttag", "UserCustomerAttribute", "shoppingcardrule", "shoppingcardbasis", "paymentswitch", "promotioncombo",
            "promotionComboGroup", "promotionrule", "promotionstackablerule", "promotionstackableruleitem",
            "promotionComboCategory", "customerprivilegecardrule", "customerprivilegecardruleitem",
            "CustomerPointExchangeProduct", "recommendationproduct", "recommendationcriteria", "clientPrinter",
            "productProduceCipher", "productProduceCipherGroup", "productRestaurantTable",
            "restaurantkdsprocessproduct", "rfidproductbinding", "secondscreenad", "restaurantArea",
            "restaurantTable", "guider", "productimage", "productbrand", "productcustomerprice", "productattribute", "passproduct", "cate", "stockTakingTemplate", "stocktakingTemplateSelectionRuleItem",
            "customerpassproduct", "selftakelocation", "customerpaymethodconfig", "customerpointrule", "discardreason",
            "paymethodsub", "paymethod", "paysubnumber", "paymethodmergesetting", "customerpointexchangeamount", "printerimage",
            "productattributepackage", "promotioncoupon", "promotionoptionpackage", "userticket_tag", "userticket_taggroup",
            "caseProductItem", "userBrandNoRule", "brandNoRule",
            "userconfig", "notifyRecord", // the store's settings (1238 turns the product sync on) and the product-change inbox
            "promotionproductdiscount", "promotionsecondproducthalfpricerule", "promotionsecondproducthalfprice",
            "promotionproductselectionrule", "promotionproductselectionruleitem", "prepaidcardrule", "clientPrintTemplate",
            "userOption", "userOptionExt", "deliverBean",
            "selfServiceOrder", "selfServiceOrderItem", // the self-service table orders and their lines
            "productSN", // the products' serial numbers a web order's lines are picked from
    };

    /**
     * Only decides whether an empty entity list falls back to ALL_TABLES; tables asked for by
     * entity class are synced even when this is false.
     */
    private static volatile boolean enabled = true;
    private static volatile int stage;
    /** Versions answered in the last run, stored by complete(). */
    private static final Map<String, Long> fetchedVersions = new LinkedHashMap<>();

    private TableSync() {
    }

    /**
     * Discards the fetched versions without storing them, so the next run asks from the versions
     * still kept in syncState.
     */
    static synchronized void reset() {
        stage = 0;
        fetchedVersions.clear();
    }

    static void setEnabled(boolean on) {
        enabled = on;
    }

    static void setStage(int value) {
        // Clamped to 0..99 so run's percents stay below 100, which marks the end: 150 gives 99,
        // and -5 gives 0.
        stage = Math.max(0, Math.min(99, value));
    }

    /** Table name of a sync entity class: SyncProductUnit -> productUnit. */
    static String tableOf(Class<?> entity) {
        String name = entity.getSimpleName();
        if (name.startsWith("Sync") && name.length() > 4) {
            name = name.substring(4);
        }
        return name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }

    static void run(List<Class<?>> entities) {
        List<String> tables = new ArrayList<>();
        for (Class<?> entity : entities) {
            tables.add(tableOf(entity));
        }
        // An empty list with sync disabled leaves no tables, so run posts only 100 and 666.
        if (tables.isEmpty() && enabled) {
            for (String t : ALL_TABLES) {
                tables.add(t);
            }
        }
        int start = stage;
        boolean ok = true;
        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);
            try {
                syncTable(table);
            } catch (Exception e) {
                Log.e(TAG, "sync of " + table + " failed", e);
                ok = false;
                // Stops at the first failing table: later tables are not asked, and earlier ones
                // keep their written rows, with their versions waiting in fetchedVersions.
                break;
            }
            // Spreads 99 minus the start over the tables by integer division: start 20 with 3
            // tables posts 46, 72 and 99.
            post(start + (99 - start) * (i + 1) / tables.size());
        }
        post(ok ? 100 : -1);
        post(666);
    }

    private static void post(int progress) {
        BusProvider.getInstance().post(new ProgressEvent(progress));
    }

    private static void syncTable(String table) throws Exception {
        // Every page of a table asks with the same stored version; only the page number moves.
        long version = storedVersion(table);
        int page = 1;
        long answered = version;
        while (true) {
            JSONObject body = new JSONObject();
            // Common parameters go in first, so table, version and page overwrite any parameter of
            // the same name.
            if (ApiConfig.commonParams != null) {
                for (Object e : ApiConfig.commonParams.entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                    body.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            body.put("table", table);
            body.put("version", version);
            body.put("page", page);
            JSONObject answer = request(ApiConfig.buildUrl(ApiConfig.baseUrl, PATH), body);
            // A missing status reads as an empty string and counts as refused; the throw ends this
            // table and the run.
            if (!"success".equals(answer.optString("status"))) {
                throw new IllegalStateException("server refused sync of " + table + ": " + answer.optString("message"));
            }
            JSONObject data = answer.optJSONObject("data");
            // With no data object the table ends with its version unchanged, and that version
            // still goes into fetchedVersions.
            if (data == null) {
                break;
            }
            JSONArray rows = data.optJSONArray("rows");
            if (rows != null && rows.length() > 0) {
                writeRows(table, rows);
            }
            // Max keeps the version from going down, and a page without a version keeps the one so
            // far: pages answering 120 and then 115 leave 120.
            answered = Math.max(answered, data.optLong("version", answered));
            if (!data.optBoolean("hasMore", false)) {
                break;
            }
            page++;
        }
        // Reached only when every page succeeded; a table that threw stores no version, so it is
        // asked from its old one next time.
        synchronized (TableSync.class) {
            fetchedVersions.put(table, answered);
        }
    }

    private static JSONObject request(String url, JSONObject body) throws Exception {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future is both the listener and the error listener, so a Volley error comes out of
        // get as an ExecutionException.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, future, future);
        future.setRequest(request);
        ManagerApp.getRequestQueue().add(request);
        return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /** Writes rows into table, making the table (or a missing column) from the row's keys when absent. */
    static void writeRows(String table, JSONArray rows) throws JSONException {
        SQLiteDatabase db = DbHelper.getDatabase();
        // One transaction per page: a failing row rolls back the whole page, while earlier pages
        // stay committed.
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ensureColumns(table, row);
                ContentValues values = toValues(row);
                if (row.has("uid") && !row.isNull("uid")) {
                    // Deleting by uid first removes the old row even in tables made without
                    // UNIQUE(uid); a numeric uid 7 is bound as the text 7 and matches a NUMERIC
                    // uid column by value.
                    db.delete(table, "uid=?", new String[]{row.get("uid").toString()});
                }
                // REPLACE lets a row that carries the server's id overwrite the row with that id
                // instead of failing.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void ensureColumns(String table, JSONObject row) {
        // A new table takes its columns and types from the first row only; a key whose value is
        // null in that row becomes TEXT.
        if (!DbHelper.tableExists(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table)
                    .append("` (`id` INTEGER PRIMARY KEY AUTOINCREMENT");
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"id".equals(key)) {
                    sql.append(", `").append(key).append("` ").append(columnType(row.opt(key)));
                }
            }
            if (row.has("uid")) {
                sql.append(", UNIQUE(`uid`)");
            }
            sql.append(")");
            DbHelper.getDatabase().execSQL(sql.toString());
            return;
        }
        // Columns are read again for every row, and names are compared ignoring case, as SQLite
        // does.
        String[] columns = DbHelper.getColumns(table);
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean found = false;
            for (String c : columns) {
                if (c.equalsIgnoreCase(key)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                DbHelper.getDatabase().execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + key + "` "
                        + columnType(row.opt(key)));
            }
        }
    }

    /**
     * Column type for a value: NUMERIC for numbers and booleans, TEXT otherwise. A typed column
     * matters: queries bind their arguments as text, and only a typed column compares them by value.
     */
    static String columnType(Object value) {
        // For example, 3.5 and true give NUMERIC, while a string, a JSON null, an object or an
        // array give TEXT.
        return value instanceof Number || value instanceof Boolean ? "NUMERIC" : "TEXT";
    }

    private static ContentValues toValues(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // the server's id is kept where it sends one (a table such as stockTakingTemplate has a plain id NOT NULL)
            if ("id".equals(key) && row.isNull(key)) {
                continue;
            }
            Object v = row.get(key);
            if (v == JSONObject.NULL) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                // Booleans are stored as 1 or 0, matching the NUMERIC type that columnType picks
                // for them.
                values.put(key, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Integer || v instanceof Long) {
                values.put(key, ((Number) v).longValue());
            } else if (v instanceof Number) {
                // Other numbers, such as a double 12.5, go in as their text; a NUMERIC column
                // turns 12.5 back into a number, while a TEXT column keeps the string.
                values.put(key, v.toString());
            } else {
                values.put(key, v.toString());
            }
        }
        return values;
    }

    static long storedVersion(String table) {
        Cursor cursor = null;
        try {
            cursor = DbHelper.getDatabase().rawQuery("SELECT version FROM " + STATE_TABLE + " WHERE tableName=?",
                    new String[]{table});
            // A table with no state row reads as version 0, so the server is asked from version 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    private static void ensureState(String table) {
        // Makes sure a state row exists before each UPDATE below, which would otherwise change
        // nothing for a table never seen before.
        DbHelper.getDatabase().execSQL("INSERT OR IGNORE INTO " + STATE_TABLE + " (tableName, version, syncing) VALUES (?, 0, 0)",
                new Object[]{table});
    }

    /** Stores the versions fetched in the last run and clears their marks. */
    static synchronized void complete() {
        // Starts from the current syncVersion, so the value never drops: with syncVersion 40 and
        // fetched versions 55 and 30, it becomes 55.
        long max = DbHelper.syncVersion;
        for (Map.Entry<String, Long> e : fetchedVersions.entrySet()) {
            ensureState(e.getKey());
            DbHelper.getDatabase().execSQL("UPDATE " + STATE_TABLE + " SET version=?, syncing=0 WHERE tableName=?",
                    new Object[]{e.getValue(), e.getKey()});
            max = Math.max(max, e.getValue());
        }
        DbHelper.syncVersion = max;
        fetchedVersions.clear();
    }

    static void markStart(String table) {
        ensureState(table);
        DbHelper.getDatabase().execSQL("UPDATE " + STATE_TABLE + " SET syncing=1 WHERE tableName=?", new Object[]{table});
    }

    static void removeMark(String table) {
        ensureState(table);
        DbHelper.getDatabase().execSQL("UPDATE " + STATE_TABLE + " SET syncing=0 WHERE tableName=?", new Object[]{table});
    }

    static void resetVersion(String table) {
        ensureState(table);
        // Version 0 makes the next syncTable of this table ask from the start, but a version for
        // it already in fetchedVersions is still written by complete().
        DbHelper.getDatabase().execSQL("UPDATE " + STATE_TABLE + " SET version=0 WHERE tableName=?", new Object[]{table});
    }
}
