package db;

import android.content.ContentValues;

import app.db.BaseDao;
import cn.valririo.www.util.DateUtil;

/**
 * Texts typed into the till's search and input box (table inputRecord), each with when it was typed.
 */
public class InputRecordDao extends BaseDao {
    private static InputRecordDao instance;

    public static synchronized InputRecordDao getInstance() {
        if (instance == null) {
            instance = new InputRecordDao();
        }
        return instance;
    }

    private InputRecordDao() {
        super();
        tableName = "inputRecord";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS inputRecord (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, datetime TEXT)");
        return true;
    }

    /** Records the text with the current time. */
    public synchronized long insert(String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("datetime", DateUtil.now());
        return db.insert(tableName, null, values);
    }
}
