package app.db;

import android.content.ContentValues;

/**
 * Appointments kept on this device, by uid with their status. A delete notice from the host
 * (DeleteNoticeHandler) completes the local row.
 */
public class AppointmentTable {
    /** Status of a pending appointment. */
    public static final int STATUS_PENDING = 0;
    /** Status of an appointment that is finished here (its order is done or deleted at the host). */
    public static final int STATUS_COMPLETED = 1;

    public static class LocalAppointmentStore extends BaseDao {
        private static LocalAppointmentStore instance;

        private LocalAppointmentStore() {
            tableName = "localAppointment";
        }

        /** The store, its table created on first use. */
        public static synchronized LocalAppointmentStore getInstance() {
            if (instance == null) {
                instance = new LocalAppointmentStore();
                instance.createTable();
            }
            return instance;
        }

        @Override
        public boolean createTable() {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, status INTEGER DEFAULT 0, UNIQUE(uid));");
            return true;
        }

        /** Marks the appointment completed; false when no row has that uid. */
        public boolean completeStatus(long uid) {
            ContentValues values = new ContentValues();
            values.put("status", STATUS_COMPLETED);
            return database.update(tableName, values, "uid=?", new String[]{String.valueOf(uid)}) > 0;
        }
    }
}
