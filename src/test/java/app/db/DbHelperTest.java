package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** The WCDB stand-in, DbHelper's schema helpers, row mapping and the sync's row writing, on a real SQLite file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {
    private SQLiteDatabase db;

    /** A model as the DAOs read them: fields named as the columns. */
    public static class Row {
        long uid;
        String name;
        BigDecimal price;
        boolean enable;
        List<Long> tags;
    }

    @Before
    public void setUp() {
        DbHelper.open(RuntimeEnvironment.getApplication());
        db = DbHelper.getDatabase();
    }

    @After
    public void tearDown() {
        DbHelper.close();
    }

    @Test
    public void opensFileInDatabasePathWithPlainTables() {
        assertTrue(db.isOpen());
        assertTrue(db.getPath().endsWith(DbHelper.DATABASE_NAME));
        assertTrue(DbHelper.tableExists("syncState"));
        assertTrue(DbHelper.tableExists("category"));
        assertTrue(DbHelper.getInstance().isReady());
    }

    @Test
    public void uniqueConflictIsRethrownAsWcdbException() {
        db.execSQL("CREATE TABLE t1 (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, UNIQUE(uid))");
        ContentValues cv = new ContentValues();
        cv.put("uid", 7);
        assertTrue(db.insertWithOnConflict("t1", null, cv, SQLiteDatabase.CONFLICT_NONE) > 0);
        try {
            db.insertWithOnConflict("t1", null, cv, SQLiteDatabase.CONFLICT_NONE);
            fail("UNIQUE conflict not thrown");
        } catch (SQLException expected) {
            assertNotNull(expected.getCause());
        }
        com.tencent.wcdb.Cursor c = db.rawQuery("SELECT COUNT(*) FROM t1 WHERE uid=?", new Object[]{7L});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void schemaHelpersAndCounts() {
        db.execSQL("CREATE TABLE t2 (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER)");
        assertFalse(DbHelper.hasColumn("t2", "state"));
        assertTrue(DbHelper.addColumn("t2", "state", "INTEGER", "0"));
        assertFalse(DbHelper.addColumnIfAbsent("t2", "state", "INTEGER", "0"));
        assertEquals(Arrays.asList("id", "uid", "state"), Arrays.asList(DbHelper.getColumns("t2")));
        for (int i = 1; i <= 3; i++) {
            db.execSQL("INSERT INTO t2 (uid, state) VALUES (?, ?)", new Object[]{i, i % 2});
        }
        assertEquals(3, DbHelper.count("t2", null, null));
        assertEquals(2L, DbHelper.countRows("t2", "state=?", new String[]{"1"}));
        assertEquals(1L, DbHelper.countRows("t2", "state=? LIMIT 1", new String[]{"1"}));
        assertEquals("1,3", DbHelper.joinIds(Arrays.asList(1L, null, 3L)));
        assertEquals(1, DbHelper.getInstance().delete("t2", "uid=?", new String[]{"2"}));
        DbHelper.dropTable("t2");
        assertFalse(DbHelper.tableExists("t2"));
    }

    @Test
    public void rowsFromTheSyncAreWrittenAndReadBackAsModels() throws Exception {
        JSONArray rows = new JSONArray("[{\"uid\":1,\"name\":\"Tea\",\"price\":\"3.50\",\"enable\":true,\"tags\":[4,5]},"
                + "{\"uid\":2,\"name\":\"Cake\",\"price\":12}]");
        TableSync.writeRows("goods", rows);
        // the same uid again replaces its row
        TableSync.writeRows("goods", new JSONArray("[{\"uid\":2,\"name\":\"Cake2\",\"price\":13}]"));
        Cursor c = db.query("goods", null, null, null, null, null, "uid");
        List<Row> list = RowMapper.readAll(c, Row.class);
        assertEquals(2, list.size());
        assertEquals("Tea", list.get(0).name);
        assertEquals(0, new BigDecimal("3.50").compareTo(list.get(0).price));
        assertTrue(list.get(0).enable);
        assertEquals(Arrays.asList(4L, 5L), list.get(0).tags);
        assertEquals("Cake2", list.get(1).name);

        Row r = new Row();
        r.uid = 1;
        r.name = "Green tea";
        r.price = new BigDecimal("4");
        r.enable = false;
        RowMapper.save(db, "goods", r);
        assertEquals(2, DbHelper.count("goods", null, null));
        assertEquals(1, DbHelper.count("goods", "name=? AND enable=0", new String[]{"Green tea"}));
    }

    @Test
    public void syncMarksAndVersions() {
        DbHelper.markSyncStart("product");
        assertEquals(1, DbHelper.count("syncState", "tableName=? AND syncing=1", new String[]{"product"}));
        DbHelper.removeSyncMark("product");
        assertEquals(0, DbHelper.count("syncState", "syncing=1", null));
        DbHelper.resetSyncVersion("product");
        assertEquals(0L, TableSync.storedVersion("product"));
    }
}
