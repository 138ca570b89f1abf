/*
 * Links products to restaurant tables and answers which categories, or whether one category, have
 * enabled products usable at a given table. Both queries LEFT JOIN product to this table. As a
 * result, a product with no binding row counts for every table, while a bound product counts only
 * for the table it is bound to. The tableUid index backs that join filter.
 */
package app.db

import cn.valririo.www.vo.SdkCategory

object ProductRestaurantTableDao : BaseDao() {
    init {
        tableName = "productRestaurantTable"
    }

    override fun createTable(): Boolean {
        val sql =
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `productUid` BIGINT(19) NOT NULL,
                `tableUid` BIGINT(19) NOT NULL /*'关联restauranttable.uid'*/, 
                `createDatetime` DATETIME DEFAULT NULL, 
                `sysUpdateDatetime` DATETIME DEFAULT NULL);
            """

        database.execSQL(sql.trimMargin())

        database.execSQL(
            """
            CREATE INDEX IF NOT EXISTS `tableUidIdx` ON `productRestaurantTable` (`tableUid`);
            """.trimIndent()
        )

        return true
    }

    /**
     * Returns each category uid, once, that has at least one enabled product usable at tableUid.
     * An empty category list returns early without querying.
     */
    fun queryEnabledCategoryUids(categorys: List<SdkCategory>, tableUid: Long): List<Long> {
        val enabledCategoryUids = ArrayList<Long>()

        if (categorys.isEmpty()) return enabledCategoryUids

        // Joins the uids into a comma list for the IN clause; e.g. categories 5 and 7 give "5,7".
        val categoryUids = StringBuilder()
        for (i in categorys.indices) {
            categoryUids.append(categorys[i].uid)
            if (i != categorys.size - 1) categoryUids.append(",")
        }
        // rt.tableUid IS NULL keeps products with no binding, and rt.tableUid=? keeps products
        // bound to this table. DISTINCT collapses many products into one row per category.
        val cursor = database.query(
            "product LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid",
            arrayOf("DISTINCT product.categoryUid as ctgUid"),
            "product.categoryUid IN ($categoryUids) AND product.enable=1 AND (rt.tableUid IS NULL OR rt.tableUid=?)",
            arrayOf(tableUid.toString()),
            null,
            null,
            null
        )

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    enabledCategoryUids.add(cursor.getLong(0))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return enabledCategoryUids
    }

    /**
     * True when the category has any enabled product that is either unbound or bound to tableUid;
     * a null cursor yields false.
     */
    fun hasEnabledProduct(categoryUid: Long, tableUid: Long): Boolean {
        var result = false
        val cursor = database.query(
            "product LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid",
            arrayOf("product.uid"),
            "product.categoryUid=? AND product.enable=1 AND (rt.tableUid IS NULL OR rt.tableUid=?)",
            arrayOf(categoryUid.toString(), tableUid.toString()),
            null,
            null,
            null
        )
        if (cursor != null) {
            if (cursor.count > 0) {
                result = true
            }
            cursor.close()
        }
        return result
    }
}
