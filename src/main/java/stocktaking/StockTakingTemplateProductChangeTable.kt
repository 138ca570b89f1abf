/*
 * Stores one change row per template and product, with an operation code, and builds subqueries
 * that list a template's products by code.
 */
package stocktaking

import app.db.BaseDao
import cn.valririo.www.util.FeatureSwitch

object StockTakingTemplateProductChangeTable : BaseDao() {

    init {
        tableName = "stockTakingTemplateProductChange"
    }

    /**
     * The composite key allows one row per templateUid and productUid pair, so a second plain
     * insert for the same pair fails.
     */
    override fun createTable(): Boolean {
        // SQL to create the table
        val sql = """CREATE TABLE IF NOT EXISTS ${tableName} (
            templateUid BIGINT NOT NULL,
            productUid BIGINT NOT NULL,
            operation INTEGER NOT NULL,
            PRIMARY KEY(templateUid, productUid)
        )""".trimIndent()

        db.execSQL(sql)

        return true
    }


    /**
     * The uid is inlined into the text; for uid 42 it yields SELECT productUid FROM
     * stockTakingTemplateProductChange WHERE templateUid=42 AND operation=1.
     */
    fun buildSelectAddedProducts(templateUid: Long): String {
        return "SELECT productUid FROM " + tableName +
                " WHERE templateUid=" + templateUid +
                " AND operation=1"
    }


    /**
     * False without any query whenever FeatureSwitch.isEnabled() is false.
     */
    fun hasPendingChanges(templateUid: Long): Boolean {
        return FeatureSwitch.isEnabled() &&
            hasRows("templateUid=?", arrayOf(templateUid.toString()))
    }


    fun buildSelectRemovedProducts(templateUid: Long): String {
        return "SELECT productUid FROM " + tableName +
                " WHERE templateUid=" + templateUid +
                " AND operation=2"
    }
}
