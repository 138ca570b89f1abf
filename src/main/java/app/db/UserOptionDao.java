package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.vo.DeliverBean;

/**
 * The account's options and delivery types as the sync stores them (tables userOption, userOptionExt
 * and deliverBean of DbSchema).
 */
public final class UserOptionDao {
    private UserOptionDao() {
    }

    /** The account's options, or null before a sync brought them. */
    public static SyncUserOption userOption() {
        List<SyncUserOption> rows = RowMapper.readAll(DbHelper.getDatabase().query("userOption", null, null, null, null, null, "id"),
                SyncUserOption.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The account's further options, or null before a sync brought them. */
    public static SyncUserOptionExt userOptionExt() {
        List<SyncUserOptionExt> rows = RowMapper.readAll(DbHelper.getDatabase().query("userOptionExt", null, null, null, null, null, "id"),
                SyncUserOptionExt.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The delivery types the account offers, in stored order. */
    public static ArrayList<DeliverBean> deliverBeans() {
        return new ArrayList<>(RowMapper.readAll(DbHelper.getDatabase().query("deliverBean", null, null, null, null, null, "id"),
                DeliverBean.class));
    }
}
