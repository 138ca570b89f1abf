package cn.valririo.www.app;

import java.util.HashMap;
import java.util.Map;

import app.common.RamStatic;

/**
 * Data the stock-check screens share while they are open: the category loader and the product count
 * of each category.
 */
public class AppData {
    public static final ProductQuery productQuery = new ProductQuery();
    /** Enabled products of each category uid, as counted for the check. */
    public static Map<Long, Integer> categoryProductCounts = new HashMap<>();

    /** Loads the category list (RamStatic.categoryOptions) for the asking screen's kind (queryType; 3 the stock check). */
    public static class ProductQuery {
        public int queryType = 1;

        public void loadCategories() {
            RamStatic.sdkUserState.loadCategories(true, 0L, true);
        }
    }
}
