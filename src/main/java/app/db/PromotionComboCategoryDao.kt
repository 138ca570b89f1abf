/*
 * Stores promotion combo categories and reads them back as SyncPromotionComboCategory objects in
 * display order. Rows are read by column position, so the mapping depends on the column order in
 * createTable.
 */
package app.db

import cn.garravan.valririo.sync.entity.SyncPromotionComboCategory
import cn.valririo.www.util.ItemAmountUtil

object PromotionComboCategoryDao : BaseDao() {
    init {
        tableName = "promotionComboCategory"
    }

    override fun createTable(): Boolean {
        val sql =
            """CREATE TABLE IF NOT EXISTS `$tableName` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `uid` BIGINT(19) NOT NULL,
                `name` VARCHAR(255) NOT NULL,
                `enable` SMALLINT(4) NOT NULL /*'1有效，-1删除'*/,
                `displayOrder` INT(10) DEFAULT NULL /*'排序'*/,
                `hideFromClient` SMALLINT(4) DEFAULT NULL /*'是否在客户端销售隐藏 0/NULL-否，1-是'*/,
                `createdDatetime` DATETIME,
                `updatedDatetime` DATETIME,
                UNIQUE(`uid`)
            )""".trimIndent()

        database.execSQL(sql)

        return true
    }

    fun queryComboCategories(searchKeywords: String, searchArgs: Array<String>?): List<SyncPromotionComboCategory> {
        val result = ArrayList<SyncPromotionComboCategory>()

        // Rows sort by displayOrder, with NULL treated as 9999, then by id. For example, orders 2,
        // NULL, 1 come out as 1, 2, NULL.
        val cursor = database.query(tableName, null, searchKeywords, searchArgs, null, null, "IFNULL(displayOrder, 9999),id")
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val data = SyncPromotionComboCategory()
                    // Position 0 is id and is not read; positions 1 to 8 follow the CREATE TABLE
                    // order.
                    data.userId = cursor.getLong(1)
                    data.uid = cursor.getLong(2)
                    data.name = cursor.getString(3)
                    data.enable = cursor.getInt(4)
                    // A null displayOrder becomes 9999999 on the object, not the 9999 used for
                    // sorting.
                    data.displayOrder = if (cursor.isNull(5)) 9999999 else cursor.getInt(5)
                    // hideFromClient is set only when stored. For NULL, the object keeps its
                    // default, and the schema treats NULL as not hidden.
                    if (!cursor.isNull(6)) {
                        data.hideFromClient = cursor.getInt(6)
                    }
                    data.createdDatetime = ItemAmountUtil.parseDateTime(cursor.getString(7))
                    data.updatedDatetime = ItemAmountUtil.parseDateTime(cursor.getString(8))

                    result.add(data)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }
}
