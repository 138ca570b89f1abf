package app.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Product cursors (with _id) for a product selection rule: the enabled products that the rule's items name
 * by product uid or category uid, or those of a list of product uids, found by keyword.
 */
public class ProductQueryHelper {
    private static ProductQueryHelper instance;

    public static synchronized ProductQueryHelper getInstance() {
        if (instance == null) {
            instance = new ProductQueryHelper();
        }
        return instance;
    }

    public Cursor queryByRuleUid(long ruleUid, String keyword) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ruleUid));
        return query("(p.uid IN (SELECT entityKey FROM promotionproductselectionruleitem WHERE productSelectionRuleUid=?1)"
                + " OR p.categoryUid IN (SELECT entityKey FROM promotionproductselectionruleitem WHERE productSelectionRuleUid=?1))", args, keyword);
    }

    public Cursor queryByRuleUids(List<Long> productUids, String keyword) {
        return query("p.uid IN (" + DbHelper.joinIds(productUids == null ? new ArrayList<>() : productUids) + ")", new ArrayList<>(), keyword);
    }

    private Cursor query(String where, List<String> args, String keyword) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        args.add(like);
        args.add(like);
        return DbHelper.getDatabase().rawQuery("SELECT " + ProductTable.buildSelectColumns(false, false, "p") + " FROM product p WHERE p.enable=1 AND "
                + where + " AND (p.barcode LIKE ? OR p.name LIKE ?) ORDER BY p.barcode", args.toArray(new String[0]));
    }
}
