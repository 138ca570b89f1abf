package app.db;

import cn.valririo.www.vo.SdkDataTrack;

/**
 * Usage events waiting to be reported (table dataTrack): one row an event, its fields as columns.
 */
public class DataTrackTable extends BaseDao {
    public static final DataTrackTable instance = new DataTrackTable();

    private DataTrackTable() {
        super();
        tableName = "dataTrack";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS dataTrack (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return true;
    }

    /** Adds the event (the table gains a column for each field it has not seen). */
    public synchronized long insert(SdkDataTrack dataTrack) {
        return saveRow(dataTrack);
    }
}
