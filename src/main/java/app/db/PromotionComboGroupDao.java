package app.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * Promotion combo groups (table promotionComboGroup, filled by the sync); a group's products are
 * the rows of promotioncombo with its uid as promotionComboGroupUid.
 */
public class PromotionComboGroupDao extends BaseDao {
    private static PromotionComboGroupDao instance;

    public static synchronized PromotionComboGroupDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupDao();
        }
        return instance;
    }

    private PromotionComboGroupDao() {
        super();
        tableName = "promotionComboGroup";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionComboGroup (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, promotionRuleUid INTEGER, comboName TEXT, comboPrice DECIMAL, comboPriceMax DECIMAL,"
                + " generation INTEGER DEFAULT 0, enable INTEGER DEFAULT 1, thirdPartySkuCode TEXT, defaultImagePath TEXT,"
                + " UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkPromotionComboGroup> query(String where, String[] args) {
        return queryRows(SdkPromotionComboGroup.class, where, args, null);
    }

    public ArrayList<SdkPromotionComboGroup> queryGroups(String where, String[] args) {
        return query(where, args);
    }

    /** The first group matching where, or null. */
    public SdkPromotionComboGroup queryFirst(String where, String[] args) {
        List<SdkPromotionComboGroup> list = query(where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public SdkPromotionComboGroup findFirst(String where, String[] args) {
        return queryFirst(where, args);
    }

    public SdkPromotionComboGroup queryByUid(long uid) {
        return queryFirst("uid=?", new String[]{String.valueOf(uid)});
    }

    public SdkPromotionComboGroup queryByPromotionRuleUid(long promotionRuleUid) {
        return queryFirst("promotionRuleUid=?", new String[]{String.valueOf(promotionRuleUid)});
    }

    private long longColumn(String column, long groupUid) {
        Cursor cursor = db.query(tableName, new String[]{column}, "uid=?", new String[]{String.valueOf(groupUid)},
                null, null, null, "1");
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /** The promotion rule of the group, 0 when the group is unknown. */
    public long getPromotionUid(long groupUid) {
        return longColumn("promotionRuleUid", groupUid);
    }

    /** The revision of the group as last synced, 0 when unknown. */
    public long queryGeneration(long groupUid) {
        return longColumn("generation", groupUid);
    }

    /**
     * Enabled groups (with filterSelected: only those with a promotion rule) that hold one of
     * productUids or a product of category categoryUid; all such groups when neither is given
     * (a categoryUid of 0 means every category).
     */
    public List<SdkPromotionComboGroup> findGroups(boolean filterSelected, Long categoryUid, List<Long> productUids) {
        StringBuilder where = new StringBuilder("enable=1");
        if (filterSelected) {
            where.append(" AND promotionRuleUid>0");
        }
        List<String> args = new ArrayList<>();
        boolean byProducts = productUids != null && !productUids.isEmpty();
        boolean byCategory = categoryUid != null && categoryUid != 0L;
        if (byProducts || byCategory) {
            where.append(" AND uid IN (SELECT pc.promotionComboGroupUid FROM promotioncombo pc WHERE ");
            if (byProducts) {
                where.append("pc.productUid IN (").append(DbHelper.joinIds(productUids)).append(")");
            }
            if (byCategory) {
                where.append(byProducts ? " OR " : "")
                        .append("pc.productUid IN (SELECT uid FROM product WHERE categoryUid=?)");
                args.add(String.valueOf(categoryUid));
            }
            where.append(")");
        }
        return query(where.toString(), args.isEmpty() ? null : args.toArray(new String[0]));
    }
}
