/*
 * Queues pending acknowledgements in the talk_ack_pending table. insertAck appends one, queryAll
 * returns all of them in insert order as AckRecord holders, and deleteAck removes one by the rowId
 * it carried. The constructor sets no database, so createTable must run before the other calls.
 * Every data method is synchronized on the shared instance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.TalkAckData;

import java.util.ArrayList;
import java.util.List;

public class TalkAckPendingTable extends BaseDao {

    private static final String TABLE = "talk_ack_pending";
    private static TalkAckPendingTable instance;

    private TalkAckPendingTable() {
        super();
        this.tableName = TABLE;
    }

    public static synchronized TalkAckPendingTable getInstance() {
        if (instance == null) {
            instance = new TalkAckPendingTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // No unique key is declared, so the same track id can be queued more than once; the id
        // gives each entry its own row and its order.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "track_id TEXT,"
                + "receive_time TEXT,"
                + "init_time TEXT,"
                + "error TEXT"
                + ")");
        return true;
    }

    /**
     * A null argument is ignored; each other call adds a new row.
     */
    public synchronized void insertAck(TalkAckData data) {
        if (data == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("track_id", data.getTrackId());
        cv.put("receive_time", data.getReceiveTime());
        cv.put("init_time", data.getInitTime());
        cv.put("error", data.getError());
        database.insert(TABLE, null, cv);
    }

    public synchronized List<AckRecord> queryAll() {
        List<AckRecord> list = new ArrayList<>();
        // id ASC returns entries oldest first. Column indexes are looked up once by name before
        // the loop, and the finally block closes the cursor even if reading fails.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, "id ASC");
        if (cursor != null) {
            try {
                int idxId = cursor.getColumnIndex("id");
                int idxTrack = cursor.getColumnIndex("track_id");
                int idxReceive = cursor.getColumnIndex("receive_time");
                int idxInit = cursor.getColumnIndex("init_time");
                int idxError = cursor.getColumnIndex("error");
                while (cursor.moveToNext()) {
                    AckRecord r = new AckRecord();
                    r.rowId = cursor.getLong(idxId);
                    r.trackId = cursor.getString(idxTrack);
                    r.receiveTime = cursor.getString(idxReceive);
                    r.initTime = cursor.getString(idxInit);
                    r.error = cursor.getString(idxError);
                    list.add(r);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized void deleteAck(long rowId) {
        // A rowId with no matching row deletes nothing.
        database.delete(TABLE, "id=?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Plain holder for one row; rowId is the table id that deleteAck expects.
     */
    public static class AckRecord {
        public long rowId;
        public String trackId;
        public String receiveTime;
        public String initTime;
        public String error;
    }
}
