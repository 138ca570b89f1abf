package cn.valririo.www.manager;

import java.util.ArrayList;
import java.util.List;

import app.db.DbHelper;
import app.db.ProductTable;

/**
 * How many enabled products a category holds for a stock check: the category's own products and
 * those of its sub-categories; -999 (all categories) counts every enabled product.
 */
public class ProductCheckCounter {
    private static ProductCheckCounter instance;

    public static synchronized ProductCheckCounter getInstance() {
        if (instance == null) {
            instance = new ProductCheckCounter();
        }
        return instance;
    }

    public int countByCategory(long categoryUid) {
        if (categoryUid == -999L) {
            return DbHelper.count("product", "enable=1", null);
        }
        List<Long> uids = new ArrayList<>();
        uids.add(categoryUid);
        uids.addAll(ProductTable.getInstance().listCategoryTree(categoryUid));
        StringBuilder in = new StringBuilder();
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(uids.get(i));
        }
        return DbHelper.count("product", "enable=1 AND categoryUid IN (" + in + ")", args);
    }
}
