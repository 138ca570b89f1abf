/*
 * Stores recommendation criteria rows, each linking a rule uid to an entity type and key with an
 * include type, and reads them back as SdkRecommenDationCriteria. It works through a singleton
 * holding a DbHelper handle. createTable creates the table and refreshes that handle, and
 * queryCriteria filters it.
 */
package app.db;

import android.database.Cursor;

import cn.valririo.www.vo.SdkRecommenDationCriteria;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class RecommendationCriteriaTable {

    private SQLiteDatabase database;
    private static RecommendationCriteriaTable instance;

    public static synchronized RecommendationCriteriaTable getInstance() {
        if (instance == null) {
            instance = new RecommendationCriteriaTable();
        }
        return instance;
    }

    private RecommendationCriteriaTable() {
        database = DbHelper.getDatabase();
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Columns declared LONG get SQLite's NUMERIC affinity because the type name contains none
        // of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB; whole numbers are still stored as
        // integers and read with getLong. UNIQUE(uid) allows one row per uid.
        String sql = "CREATE TABLE IF NOT EXISTS recommendationcriteria "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid LONG"
                + ",userId INTEGER"
                + ",ruleUid LONG"
                + ",entityType TEXT"
                + ",entityKey LONG"
                + ",includeType INTEGER"
                + ",UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * The null projection keeps table order, so index 0 (id) is skipped and 1–6 map to the
     * constructor arguments in turn. There is no ORDER BY, so row order is whatever SQLite
     * returns, and an empty list means no match.
     */
    public ArrayList<SdkRecommenDationCriteria> queryCriteria(String selection, String[] selectionArgs) {
        ArrayList<SdkRecommenDationCriteria> criteria = new ArrayList<>();
        Cursor cursor = database.query("recommendationcriteria", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long ruleUid = cursor.getLong(3);
                    String entityType = cursor.getString(4);
                    long entityKey = cursor.getLong(5);
                    int includeType = cursor.getInt(6);
                    SdkRecommenDationCriteria criterion = new SdkRecommenDationCriteria(uid, userId, ruleUid, entityType, entityKey, includeType);
                    criteria.add(criterion);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return criteria;
    }
}
