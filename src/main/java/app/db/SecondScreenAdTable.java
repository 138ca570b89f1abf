/*
 * Stores second-screen ads in the secondscreenad table and reads them back as SyncSecondScreenAD
 * objects ordered by orderIndex. Each ad has a title, type, file URL, display order, enabled flag
 * and an optional date range. The instance is built once under the class lock and takes its
 * database from DbHelper, which createTable fetches again.
 */
package app.db;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.StringUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import app.display.AppLogger;

public class SecondScreenAdTable {
    private static SecondScreenAdTable instance;
    private SQLiteDatabase database;

    private SecondScreenAdTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static SecondScreenAdTable getInstance() {
        if (instance == null) {
            instance = new SecondScreenAdTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Uniqueness is on the pair userId and uid, so the same uid may appear once per user.
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS " + "secondscreenad (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "uid BIGINT(19) NOT NULL," +
                "title VARCHAR(32) NOT NULL," +
                "adType INT(2) NOT NULL," +
                "fileUrl VARCHAR(255) NOT NULL," +
                "orderIndex INT(2) NULL DEFAULT NULL," +
                "enabled INT(2) NOT NULL," +
                "createdDateTime DATETIME NOT NULL," +
                "rangeType INT(2) NOT NULL," +
                "startDateTime DATETIME NULL DEFAULT NULL," +
                "endDateTime DATETIME NULL DEFAULT NULL," +
                "UNIQUE(userId, uid));");
        return true;
    }

    public ArrayList<SyncSecondScreenAD> query(String searchKeywords, String[] values) {
        ArrayList<SyncSecondScreenAD> dataList = new ArrayList<>();
        AppLogger.debug("GGG database = " + database + ", tbname = " + "secondscreenad" + ", searchKeywords = " + searchKeywords + ", values = "
                + values);
        Cursor c;
        // searchKeywords is a WHERE clause whose ? placeholders come from values. Rows come back
        // by ascending orderIndex, and SQLite sorts a NULL orderIndex first.
        c = database.query("secondscreenad", null, searchKeywords, values, null, null, ("orderIndex" + " ASC"));
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Columns 1 to 8 are read by position after the skipped id, so they depend on
                    // the createTable column order.
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String title = c.getString(3);
                    int adType = c.getInt(4);
                    String fileUrl = c.getString(5);
                    int orderIndex = c.getInt(6);
                    int enabled = c.getInt(7);
                    String createdDateTimeStr = c.getString(8);
                    // A blank creation time gives a null date rather than a parse call.
                    Date createdDateTime = !StringUtil.isBlank(createdDateTimeStr) ? DateUtils2.parseDateTime(createdDateTimeStr) : null;
                    // The last three columns are looked up by name, so they do not depend on
                    // position.
                    int rangeType = c.getInt(c.getColumnIndex("rangeType"));
                    String startDateTime = c.getString(c.getColumnIndex("startDateTime"));
                    String endDateTime = c.getString(c.getColumnIndex("endDateTime"));
                    SyncSecondScreenAD secondScreenAdd = new SyncSecondScreenAD();
                    secondScreenAdd.setUserId(userId);
                    secondScreenAdd.setUid(uid);
                    secondScreenAdd.setTitle(title);
                    secondScreenAdd.setAdType(adType);
                    secondScreenAdd.setFileUrl(fileUrl);
                    secondScreenAdd.setOrderIndex(orderIndex);
                    secondScreenAdd.setEnabled(enabled);
                    secondScreenAdd.setCreatedDateTime(createdDateTime);
                    secondScreenAdd.setRangeType(rangeType);
                    // Only a null start or end string is skipped, and then its setter is not
                    // called; any non-null string is parsed.
                    if (startDateTime != null) {
                        Date date = DateUtils2.parseDateTime(startDateTime);
                        secondScreenAdd.setStartDateTime(date);
                    }
                    if (endDateTime != null) {
                        Date date = DateUtils2.parseDateTime(endDateTime);
                        secondScreenAdd.setEndDateTime(date);
                    }
                    dataList.add(secondScreenAdd);
                    c.moveToNext();
                }
            }
            // The cursor is closed once every row has been read.
            c.close();
        }
        return dataList;
    }
}
