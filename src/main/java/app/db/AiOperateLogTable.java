/*
 * Stores one row per ticket in aiOperateLogs, holding click counts, totals, timing, JSON detection
 * data and upload status. A lazily created singleton holds the database handle. createTable must
 * run before the other methods, and it also refreshes that handle from DbHelper. queryLogs turns
 * matching rows into AiOperateLog objects and decodes two JSON text columns. The two update
 * methods change upload bookkeeping on the row whose ticketUid matches, and queries and updates
 * are synchronized on the single instance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ai.AiOperateLog;
import cn.valririo.www.vo.ai.ReplaceDetail;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AiOperateLogTable {

    /**
     * Handle taken from DbHelper at construction and replaced on each createTable call; every
     * query and update below goes through it.
     */
    private SQLiteDatabase database;
    private static AiOperateLogTable instance;

    /**
     * Synchronized so concurrent first calls still build only one instance; its handle is whatever
     * DbHelper returns at that moment.
     */
    public static synchronized AiOperateLogTable getInstance() {
        if (instance == null) {
            instance = new AiOperateLogTable();
        }
        return instance;
    }

    private AiOperateLogTable() {
        database = DbHelper.getDatabase();
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // UNIQUE(ticketUid) allows at most one row per ticket, so the updates keyed by ticketUid
        // touch at most one row. queryLogs reads columns by position, so a new column belongs at
        // the end of this list to keep its indexes valid.
        String sql = "CREATE TABLE IF NOT EXISTS aiOperateLogs "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ticketUid INTEGER"
                + ",redetectClick INT(11)"
                + ",overlayClick INT(11)"
                + ",replaceClick INT(11)"
                + ",deleteClick INT(11)"
                + ",addClick INT(11)"
                + ",noCodeClick INT(11)"
                + ",totalDetectNum INT(11)"
                + ",totalNum INT(11)"
                + ",totalTime INT(11)"
                + ",dateTime TEXT"
                + ",detectResult TEXT"
                + ",replaceDetail TEXT"
                + ",uploadCount INT DEFAULT 0"
                + ",pictureId TEXT"
                + ",uploadState INT DEFAULT 0"
                + ",resultJson TEXT"
                + ",markJson TEXT"
                + ",cashierUid INTEGER"
                + ",UNIQUE(ticketUid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * selection, selectionArgs and orderBy pass straight to the query, and a null selection
     * returns every row. The result is an empty list, never null, when nothing matches.
     */
    public synchronized ArrayList<AiOperateLog> queryLogs(String selection, String[] selectionArgs, String orderBy) {
        // The null projection selects all columns in table order, and the numeric indexes below
        // depend on it: 0 is the unused id, 1 is ticketUid and 19 is cashierUid.
        Cursor cursor = database.query("aiOperateLogs", null, selection, selectionArgs, null, null, null, orderBy);
        ArrayList<AiOperateLog> logs = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long ticketUid = cursor.getLong(1);
                    int redetectClick = cursor.getInt(2);
                    int overlayClick = cursor.getInt(3);
                    int replaceClick = cursor.getInt(4);
                    int deleteClick = cursor.getInt(5);
                    int addClick = cursor.getInt(6);
                    int noCodeClick = cursor.getInt(7);
                    int totalDetectNum = cursor.getInt(8);
                    int totalNum = cursor.getInt(9);
                    int totalTime = cursor.getInt(10);
                    String dateTime = cursor.getString(11);
                    String detectResult = cursor.getString(12);
                    String replaceDetail = cursor.getString(13);
                    int uploadCount = cursor.getInt(14);
                    String pictureId = cursor.getString(15);
                    int uploadState = cursor.getInt(16);
                    String resultJson = cursor.getString(17);
                    String markJson = cursor.getString(18);
                    long cashierUid = cursor.getLong(19);
                    AiOperateLog log = new AiOperateLog();
                    log.setTicketUid(ticketUid);
                    log.setRedetectClick(redetectClick);
                    log.setOverlayClick(overlayClick);
                    log.setReplaceClick(replaceClick);
                    log.setDeleteClick(deleteClick);
                    log.setAddClick(addClick);
                    log.setNoCodeClick(noCodeClick);
                    log.setTotalDetectNum(totalDetectNum);
                    log.setTotalNum(totalNum);
                    log.setTotalTime(totalTime);
                    log.setDateTime(dateTime);

                    log.setUploadCount(uploadCount);
                    log.setPictureId(pictureId);
                    log.setUploadState(uploadState);
                    log.setResultJson(resultJson);
                    log.setMarkJson(markJson);
                    log.setCashierUid(cashierUid);

                    // detectResult holds a JSON array of strings and replaceDetail a JSON array of
                    // ReplaceDetail. Each is decoded only when it has text, so an empty or null
                    // column leaves that property unset.
                    Type token = new TypeToken<List<String>>(){}.getType();
                    if (StringUtil.hasContent(detectResult)) {
                        log.setDetectResult(JsonUtil.getGson().fromJson(detectResult, token));
                    }
                    if (StringUtil.hasContent(replaceDetail)) {
                        token = new TypeToken<List<ReplaceDetail>>(){}.getType();
                        log.setNewReplaceDetail(JsonUtil.getGson().fromJson(replaceDetail, token));
                    }
                    logs.add(log);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return logs;
    }

    /**
     * Stores currentCount + 1 without reading the stored value, so the caller must pass the count
     * it last read; for example, currentCount 2 stores 3. If no row has this ticketUid, nothing
     * changes.
     */
    public synchronized void incrementUploadCount(long ticketUid, int currentCount) {
        ContentValues values = new ContentValues();
        values.put("uploadCount", ++currentCount);
        database.update("aiOperateLogs", values, "ticketUid=?", new String[] {ticketUid + ""});
    }

    /**
     * Overwrites uploadState on the single row for this ticketUid; an unknown ticket is a silent
     * no-op.
     */
    public synchronized void updateUploadState(long ticketUid, int uploadState) {
        ContentValues values = new ContentValues();
        values.put("uploadState", uploadState);
        database.update("aiOperateLogs", values, "ticketUid=?", new String[] {ticketUid + ""});
    }
}
