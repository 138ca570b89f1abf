package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;

/**
 * The order numbers shown on the call screen (table tvMark): one row an order, by its scope
 * (orderScope: "p" a till ticket, "w" a web order) and uid, with its number, state and times.
 */
public class TvMarkDao extends BaseDao {
    private static final String[] KEY = {"orderScope", "uid"};
    public static final TvMarkDao INSTANCE = new TvMarkDao();

    private TvMarkDao() {
        super();
        tableName = "tvMark";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tvMark (id INTEGER PRIMARY KEY AUTOINCREMENT, orderScope TEXT, uid INTEGER,"
                + " numberName TEXT, webOrderNo TEXT, orderSn TEXT, status INTEGER DEFAULT 0, dateTime TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS tvMarkScopeUidIdx ON tvMark (orderScope, uid)");
        return true;
    }

    /** Makes the table ready (it is created when absent). */
    public void open() {
        createTable();
    }

    /** Marks matching where, oldest first. */
    public ArrayList<TvMarkVo> queryTvMarks(String where, String[] args) {
        return queryRows(TvMarkVo.class, where, args, "id");
    }

    /** Same as queryTvMarks. */
    public ArrayList<TvMarkVo> queryTvMarkList(String where, String[] args) {
        return queryTvMarks(where, args);
    }

    /** The mark of the order of this scope and uid, or null. */
    public TvMarkVo findByScopeAndUid(String orderScope, long uid) {
        List<TvMarkVo> list = queryTvMarks("orderScope=? AND uid=?", new String[]{orderScope, String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the mark in place of the one of the same order (scope and uid). */
    public synchronized long saveTvMark(TvMarkVo mark) {
        return RowMapper.save(db, tableName, mark, KEY);
    }

    /** Same as saveTvMark. */
    public synchronized long insertTvMark(TvMarkVo mark) {
        return saveTvMark(mark);
    }

    /** Same as saveTvMark. */
    public synchronized long updateTvMark(TvMarkVo mark) {
        return saveTvMark(mark);
    }

    /** Removes the mark of the mark's order. */
    public synchronized int deleteTvMark(TvMarkVo mark) {
        return deleteByScopeAndUid(mark.getOrderScope(), mark.getUid());
    }

    /** Removes the mark of the order of this scope and uid. */
    public synchronized int deleteByScopeAndUid(String orderScope, long uid) {
        return db.delete(tableName, "orderScope=? AND uid=?", new String[]{orderScope, String.valueOf(uid)});
    }
}
