/*
 * Creates the stockTakingTemplate table and reads its rows into SyncStockTakingTemplate objects,
 * either one by uid or all enabled ones, through the shared readTemplate mapper. getNeedAudit
 * reads a single column and falls back to 1 whenever the column, the row or the value is missing
 * or the query throws.
 */
package stocktaking

import app.db.BaseDao
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.ItemAmountUtil
import com.tencent.wcdb.Cursor
import app.db.DbHelper

object StockTakingTemplateTable : BaseDao() {

    init {
        tableName = "stockTakingTemplate"
    }

    /**
     * IF NOT EXISTS leaves an existing table as it is, so an older table keeps its older column
     * set; getNeedAudit checks for its column before querying. The index is named from the table,
     * here stockTakingTemplateUidIdx.
     */
    override fun createTable(): Boolean {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "`id` INTEGER NOT NULL," +
                    "`userId` INT(10) NOT NULL," +
                    "`uid` BIGINT(19) NOT NULL," +
                    "`name` VARCHAR(50) NOT NULL," +
                    "`enable` SMALLINT(4) NOT NULL," +
                    "`productOrderBy` VARCHAR(50) NULL DEFAULT NULL," +
                    "`createdDatetime` DATETIME NOT NULL," +
                    "`sysUpdateDatetime` DATETIME NOT NULL," +
                    "`calProfitOrLoss` SMALLINT(4) NULL DEFAULT 2," +
                    "`execTimeType` SMALLINT(4) NOT NULL DEFAULT '0'," +
                    "`weekDayOptions` VARCHAR(512) NULL DEFAULT NULL," +
                    "`hourMinuteBegin` DATETIME NULL DEFAULT NULL," +
                    "`hourMinuteEnd` DATETIME NULL DEFAULT NULL," +
                    "`isSubmitLimit` SMALLINT(4) NULL DEFAULT 0," +
                    "`isNoFinishSfAllowTaking` TINYINT(1) NOT NULL DEFAULT '0'," +
                    "`isNeedAudit` SMALLINT(4) NOT NULL DEFAULT 1," +
                    "`allowAddOutsideTemplate` SMALLINT(4) NULL DEFAULT NULL," +
                    "`allowDeleteInsideTemplate` SMALLINT(4) NULL DEFAULT NULL," +
                    "UNIQUE(uid));"
        )
        val indexName = tableName + "UidIdx"
        db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (uid);")
        return true
    }

    /**
     * Columns 0 to 12 are read by position, so they rely on the cursor returning all columns in
     * CREATE TABLE order, as the * and null projections below request; the last five are looked up
     * by name. A null calProfitOrLoss becomes 2, the column's default. The two allow flags stay
     * null when null, 0 maps to false and any other value, such as 2, to true.
     */
    private fun readTemplate(cursor: Cursor) = SyncStockTakingTemplate().apply {
        setId(cursor.getLong(0))
        setUserId(cursor.getInt(1))
        setUid(cursor.getLong(2))
        setName(cursor.getString(3))
        setEnable(cursor.getShort(4))
        setProductOrderBy(cursor.getString(5))
        setCreatedDatetime(ItemAmountUtil.parseDateTime(cursor.getString(6)))
        setSysUpdateDatetime(ItemAmountUtil.parseDateTime(cursor.getString(7)))
        setCalProfitOrLoss(
            if (cursor.isNull(8)) {
                2
            } else {
                cursor.getInt(8)
            }
        )
        execTimeType = cursor.getInt(9)
        weekDayOptions = cursor.getString(10)
        setHourMinuteBegin(ItemAmountUtil.parseTime(cursor.getString(11)))
        setHourMinuteEnd(ItemAmountUtil.parseTime(cursor.getString(12)))
        setIsSubmitLimit(CursorUtil.getInteger(cursor, "isSubmitLimit"))
        setIsNoFinishSfAllowTaking(CursorUtil.getInteger(cursor, "isNoFinishSfAllowTaking"))
        setIsNeedAudit(CursorUtil.getInteger(cursor, "isNeedAudit"))
        setAllowAddOutsideTemplate(
            CursorUtil.getInteger(cursor, "allowAddOutsideTemplate")?.let { it.toInt() != 0 }
        )
        setAllowDeleteInsideTemplate(
            CursorUtil.getInteger(cursor, "allowDeleteInsideTemplate")?.let { it.toInt() != 0 }
        )
    }

    /**
     * The uid is inlined into the WHERE text; UNIQUE(uid) allows at most one match and only the
     * first row is read. Returns null when the query yields no cursor or no row, and a returned
     * cursor is closed on every path.
     */
    fun getByUid(templateUid: Long): SyncStockTakingTemplate? {
        db.query(
            tableName,
            arrayOf("*"),
            "uid=$templateUid",
            null,
            null,
            null,
            null
        )?.let { cursor ->
            try {
                return if (cursor.moveToFirst()) readTemplate(cursor) else null
            } finally {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Only rows with enable exactly 1 are returned, in the order the query gives; no match or a
     * null cursor gives an empty list.
     */
    fun getEnabledTemplates(): List<SyncStockTakingTemplate> {
        val result = mutableListOf<SyncStockTakingTemplate>()
        db.query(
            tableName,
            null,
            "enable=1",
            null,
            null,
            null,
            null
        )?.let { cursor ->
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        result.add(readTemplate(cursor))
                        cursor.moveToNext()
                    }
                }
            } finally {
                cursor.close()
            }
        }
        return result
    }

    /**
     * Returns 1 when the isNeedAudit column is absent, when no row has the uid, when the stored
     * value is null, when no cursor comes back, or when the query throws; otherwise the stored
     * value, for example 0. The column check comes first so the query never names a missing
     * column.
     */
    fun getNeedAudit(templateUid: Long): Int {
        if (!isNeedAuditEnabled()) {
            return 1
        }
        return try {
            db.query(
                tableName,
                arrayOf("isNeedAudit"),
                "uid=$templateUid",
                null,
                null,
                null,
                null
            )?.let { cursor ->
                try {
                    if (cursor.moveToFirst()) {
                        CursorUtil.getInteger(cursor, "isNeedAudit") ?: 1
                    } else {
                        1
                    }
                } finally {
                    cursor.close()
                }
            } ?: run {
                1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }
    }

    fun isNeedAuditEnabled(): Boolean {
        return DbHelper.hasColumn(tableName, "isNeedAudit")
    }
}
