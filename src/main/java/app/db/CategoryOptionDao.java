package app.db;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * Product categories (table category) and their display options (table categoryOption, one per
 * category by sdkCategoryUid), both filled by the sync.
 */
public class CategoryOptionDao extends BaseDao {
    private static CategoryOptionDao instance;

    public static synchronized CategoryOptionDao getInstance() {
        if (instance == null) {
            instance = new CategoryOptionDao();
        }
        return instance;
    }

    private CategoryOptionDao() {
        super();
        tableName = "categoryOption";
    }

    @Override
    public boolean createTable() {
        // category and categoryOption are DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** The category of the cursor's current row (its columns named as SdkCategory's fields). */
    public static SdkCategory getSdkCategoryFromCursor(Cursor cursor) {
        return RowMapper.read(cursor, SdkCategory.class);
    }

    /** The options a category has when none are stored: full price (discount 100), shown everywhere, under its own name. */
    public static SdkCategoryOption createCategoryOption(SdkCategory category) {
        SdkCategoryOption option = new SdkCategoryOption();
        option.setDiscount(new BigDecimal(100));
        option.seteShopDisplayName(category.getName());
        option.setHideFromEShop(false);
        option.setCategoryOrder(0);
        option.setHideFromClient(false);
        option.setSdkCategory(category);
        option.setCategoryUid(category.getUid());
        return option;
    }

    /** Categories (table category) matching where. */
    public List<SdkCategory> query(String where, String[] args) {
        return RowMapper.readAll(db.query("category", null, where, args, null, null, "id"), SdkCategory.class);
    }

    /** The options of the categories with these uids, in category order; a category without stored options gets the defaults. */
    public List<SdkCategoryOption> queryByUids(Collection<Long> categoryUids) {
        if (categoryUids == null || categoryUids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryOptions("c.uid IN (" + DbHelper.joinIds(categoryUids) + ")", null);
    }

    /** The children of the category parentUid (see queryOptions for the two flags). */
    public List<SdkCategoryOption> queryChildOptions(long parentUid, boolean skipHidden, boolean skipDisabled) {
        return queryOptions(filter("c.parentUid=?", skipHidden, skipDisabled), new String[]{String.valueOf(parentUid)});
    }

    /** Same as queryChildOptions. */
    public List<SdkCategoryOption> queryByParent(boolean skipHidden, boolean skipDisabled, long parentUid) {
        return queryChildOptions(parentUid, skipHidden, skipDisabled);
    }

    /** Every category (see queryOptions for the two flags). */
    public List<SdkCategoryOption> queryAll(boolean skipHidden, boolean skipDisabled) {
        return queryOptions(filter("1=1", skipHidden, skipDisabled), null);
    }

    /** The category categoryUid and its children, the category first (see queryOptions for the two flags). */
    public List<SdkCategoryOption> listOptions(long categoryUid, boolean skipHidden, boolean skipDisabled) {
        List<SdkCategoryOption> options = queryOptions(filter("c.uid=?", skipHidden, skipDisabled),
                new String[]{String.valueOf(categoryUid)});
        options.addAll(queryChildOptions(categoryUid, skipHidden, skipDisabled));
        return options;
    }

    /** where, narrowed to categories shown on the till (skipHidden) and enabled (skipDisabled). */
    private static String filter(String where, boolean skipHidden, boolean skipDisabled) {
        StringBuilder sb = new StringBuilder(where);
        if (skipHidden) {
            sb.append(" AND IFNULL(co.hideFromClient, 0)=0");
        }
        if (skipDisabled) {
            sb.append(" AND IFNULL(c.enable, 1)=1");
        }
        return sb.toString();
    }

    /**
     * The options of the categories (c) matching where, joined with their stored options (co), in
     * category order; a category without stored options gets the defaults.
     */
    private List<SdkCategoryOption> queryOptions(String where, String[] args) {
        List<SdkCategoryOption> result = new ArrayList<>();
        String sql = "SELECT c.*, co.sdkCategoryUid AS _optionCategoryUid, co.discount AS _discount,"
                + " co.eShopDisplayName AS _eShopDisplayName, co.hideFromEShop AS _hideFromEShop,"
                + " co.categoryOrder AS _categoryOrder, co.hideFromClient AS _hideFromClient"
                + " FROM category c LEFT JOIN categoryOption co ON co.sdkCategoryUid=c.uid"
                + " WHERE " + where
                + " ORDER BY IFNULL(co.categoryOrder, 9999), c.id";
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                SdkCategory category = getSdkCategoryFromCursor(cursor);
                SdkCategoryOption option = createCategoryOption(category);
                if (!cursor.isNull(cursor.getColumnIndex("_optionCategoryUid"))) {
                    String discount = cursor.getString(cursor.getColumnIndex("_discount"));
                    if (discount != null && !discount.isEmpty()) {
                        option.setDiscount(new BigDecimal(discount));
                    }
                    String displayName = cursor.getString(cursor.getColumnIndex("_eShopDisplayName"));
                    if (displayName != null) {
                        option.seteShopDisplayName(displayName);
                    }
                    option.setHideFromEShop(cursor.getInt(cursor.getColumnIndex("_hideFromEShop")) == 1);
                    option.setCategoryOrder(cursor.getInt(cursor.getColumnIndex("_categoryOrder")));
                    option.setHideFromClient(cursor.getInt(cursor.getColumnIndex("_hideFromClient")) == 1);
                }
                result.add(option);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
