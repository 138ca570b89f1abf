/*
 * Stores cipher groups locally and reads them back ordered by sortNo. createTable lays out the
 * columns that query then maps by position, reading columns 2 to 5 and leaving id and userId
 * unread. Rows sharing a groupUid form one cipher group.
 */
package app.db

import cn.garravan.valririo.sync.entity.SyncProductProduceCipherGroup

object ProductProduceCipherGroupTable : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    init {
        tableName = "productProduceCipherGroup"
    }

    override fun createTable(): Boolean = database.run {
        execSQL(
            """
                CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `uid` BIGINT(19) NOT NULL,
                `cipher` VARCHAR(24) NOT NULL, /* 暗码 */
                `sortNo` INT(10) NULL DEFAULT NULL, /* 排序 */
                `groupUid` BIGINT(20) NULL DEFAULT NULL /* '同一暗码组相同groupUid */
                );
            """.trimMargin()
        )
        // Despite its name, the index covers only the uid column.
        execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_${tableName}_userId_uid` ON `$tableName` " +
                "(`uid`);"
        )
        true
    }

    /**
     * searchKeywords is a required WHERE clause whose ? placeholders are filled from values.
     */
    fun query(searchKeywords: String, values: Array<String>?): MutableList<SyncProductProduceCipherGroup> {
        val res = mutableListOf<SyncProductProduceCipherGroup>()
        // rows without sortNo are ordered last
        database.query(tableName, null, searchKeywords, values, null,
                null, "IFNULL(sortNo, 999999)")?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    SyncProductProduceCipherGroup().apply {
                        uid = getLong(2)
                        cipher = getString(3)
                        // A NULL sortNo becomes 999999, the same value the ORDER BY uses, so the
                        // sortNo values in the list rise in the order the rows arrive; stored
                        // sortNo 3, NULL and 1 come back as 1, 3, 999999.
                        sortNo = if (isNull(4)) 999999 else getInt(4)
                        // A NULL groupUid reads as 0 (no group).
                        groupUid = if (isNull(5)) 0L else getLong(5)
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
