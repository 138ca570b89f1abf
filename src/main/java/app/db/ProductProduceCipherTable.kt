/*
 * Holds rows linking a product or a product attribute to a cipher group, with a type column saying
 * which kind of link each row is. Both indexes lead with type, which suits lookups that filter by
 * type and then by productUid or productAttributeUid. query maps columns 2 to 6 by position, so it
 * depends on the column order in createTable and leaves id and userId unread.
 */
package app.db

import cn.garravan.valririo.sync.entity.SyncProductProduceCipher

object ProductProduceCipherTable : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    init {
        tableName = "productProduceCipher"
    }

    override fun createTable(): Boolean = database.run {
        execSQL(
            """
                CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `uid` BIGINT(19) NOT NULL,
                `productUid` BIGINT(19) NULL DEFAULT NULL, /* 商品uid,关联product.uid */
                `productAttributeUid` BIGINT(19) NULL DEFAULT NULL, /* 口味项uid,关联productattribute.uid */
                `type` SMALLINT(4) NOT NULL, /* 类型：1-菜品暗码，2-口味暗码，3-菜品口味特殊暗码 */
                `cipherGroupUid` BIGINT(19) NOT NULL /* 暗码组uid,关联productproduceciphergroup.uid */
                );
            """.trimMargin()
        )
        // A composite index on type then productUid serves queries that filter on type alone or on
        // type with productUid, but not on productUid alone.
        execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_userId_type_productUid` ON `$tableName` " +
                    "(`type`, `productUid`);"
        )
        // The same layout as the previous index, keyed on productAttributeUid for attribute-level
        // lookups.
        execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_userId_type_productattribute` ON `$tableName` " +
                    "(`type`, `productAttributeUid`);"
        )
        true
    }

    /**
     * searchKeywords must be a WHERE clause, and values bind its ? placeholders; rows come back in
     * no set order.
     */
    fun query(searchKeywords: String, values: Array<String>?): MutableList<SyncProductProduceCipher> {
        val res = mutableListOf<SyncProductProduceCipher>()

        database.query(tableName, null, searchKeywords, values, null, null, null)?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {

                    SyncProductProduceCipher().apply {
                        uid = getLong(2)
                        productUid = getLong(3)
                        productAttributeUid = getLong(4)
                        // type is read as a short to match the SMALLINT column.
                        type = getShort(5)
                        cipherGroupUid = getLong(6)
                    }.also {
                        res.add(it)
                    }

                    moveToNext()
                }
            }

            close()
        }

        return res
    }

}
