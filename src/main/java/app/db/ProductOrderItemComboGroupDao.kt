/*
 * Stores the combo-group lines attached to an order item and reads them back as
 * SyncProductOrderItemComboGroup objects. saveComboGroups is the write path: it clears the item's
 * existing rows, then calls insertComboGroup for each group. insertComboGroup fills in missing
 * order and item ids via resolveId and writes decimals as formatted strings. Reads go through
 * queryComboGroups and readComboGroup, which look columns up by name and parse those strings back
 * into BigDecimal, so the two MoneyUtil conversions must stay paired.
 */
package app.db

import android.content.ContentValues

import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup

import com.tencent.wcdb.Cursor

import cn.valririo.www.util.MoneyUtil

import java.math.BigDecimal

object ProductOrderItemComboGroupDao : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    init {
        tableName = "productorderitemcombogroup"
    }

    override fun createTable(): Boolean {
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                userId INTEGER DEFAULT 0,
                productOrderId INTEGER DEFAULT 0,
                orderNo VARCHAR(64) DEFAULT NULL,
                productOrderItemId INTEGER NOT NULL,
                promotionRuleUserId INTEGER DEFAULT 0,
                promotionRuleUid INTEGER DEFAULT 0,
                promotionComboGroupUid INTEGER DEFAULT 0,
                comboName TEXT DEFAULT NULL,
                batchUid VARCHAR(64) DEFAULT NULL,
                subtotal DECIMAL(10,5) DEFAULT NULL,
                sellPrice DECIMAL(10,5) DEFAULT NULL,
                oriSellPrice DECIMAL(10,5) DEFAULT NULL,
                quantity DECIMAL(10,5) DEFAULT NULL,
                thirdPartySkuCode VARCHAR(255) DEFAULT NULL,
                productAttributesTotalAmount DECIMAL(10,5) DEFAULT NULL
            );""".trimIndent()
        db.execSQL(sql)
        // These indexes back lookups by order item id, order id and order number. IF NOT EXISTS
        // lets createTable run again without error.
        db.execSQL("CREATE INDEX IF NOT EXISTS productOrderItemComboGroup_orderItemIdx ON $tableName (productOrderItemId);")
        db.execSQL("CREATE INDEX IF NOT EXISTS productOrderItemComboGroup_orderIdx ON $tableName (productOrderId);")
        db.execSQL("CREATE INDEX IF NOT EXISTS productOrderItemComboGroup_orderNoIdx ON $tableName (orderNo);")
        return true
    }

    fun deleteByOrderNo(orderNo: String?) {
        // A null or empty order number makes this a no-op instead of a delete.
        if (orderNo.isNullOrEmpty()) {
            return
        }
        db.delete(tableName, "orderNo=?", arrayOf(orderNo))
    }

    fun deleteByOrderItemId(productOrderItemId: Long) {
        // Ids of zero or below are ignored. Rows saved without any real item id hold 0 in this
        // column, so this method never removes them.
        if (productOrderItemId <= 0L) {
            return
        }
        db.delete(tableName, "productOrderItemId=?", arrayOf(productOrderItemId.toString()))
    }

    fun insertComboGroup(
        comboGroup: SyncProductOrderItemComboGroup,
        productOrderId: Long?,
        productOrderItemId: Long?,
        orderNo: String?
    ): Long {
        // Order and item ids prefer the group's own positive value over the arguments, while
        // orderNo is taken only from the argument.
        val values = ContentValues().apply {
            put("userId", comboGroup.userId)
            put("productOrderId", resolveId(comboGroup.productOrderId, productOrderId))
            put("orderNo", orderNo)
            put("productOrderItemId", resolveId(comboGroup.productOrderItemId, productOrderItemId))
            put("promotionRuleUserId", comboGroup.promotionRuleUserId)
            put("promotionRuleUid", comboGroup.promotionRuleUid)
            put("promotionComboGroupUid", comboGroup.promotionComboGroupUid)
            put("comboName", comboGroup.comboName)
            put("batchUid", comboGroup.batchUid)
            putDecimal("subtotal", comboGroup.subtotal)
            putDecimal("sellPrice", comboGroup.sellPrice)
            putDecimal("oriSellPrice", comboGroup.oriSellPrice)
            putDecimal("quantity", comboGroup.quantity)
            put("thirdPartySkuCode", comboGroup.thirdPartySkuCode)
            putDecimal("productAttributesTotalAmount", comboGroup.productAttributesTotalAmount)
        }
        return db.insert(tableName, null, values)
    }

    fun saveComboGroups(
        comboGroups: List<SyncProductOrderItemComboGroup>?,
        productOrderId: Long?,
        productOrderItemId: Long?,
        orderNo: String?
    ) {
        // A null or empty list returns before the delete, so any rows already stored for the item
        // stay in place rather than being cleared.
        if (comboGroups.isNullOrEmpty()) {
            return
        }
        // Deleting first makes a save replace the item's groups instead of adding duplicates. When
        // the item id is null or not positive, nothing is deleted and the new rows are simply
        // appended.
        val resolvedItemId = productOrderItemId ?: 0L
        if (resolvedItemId > 0L) {
            deleteByOrderItemId(resolvedItemId)
        }
        for (comboGroup in comboGroups) {
            insertComboGroup(comboGroup, productOrderId, productOrderItemId, orderNo)
        }
    }

    fun queryByOrderItemId(productOrderItemId: Long): List<SyncProductOrderItemComboGroup> {
        if (productOrderItemId <= 0L) {
            return mutableListOf()
        }
        return queryComboGroups("productOrderItemId=?", arrayOf(productOrderItemId.toString()))
    }

    fun queryComboGroups(selection: String?, selectionArgs: Array<String>?): List<SyncProductOrderItemComboGroup> {
        val list = mutableListOf<SyncProductOrderItemComboGroup>()
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null, null)
        cursor?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    list.add(readComboGroup(this))
                    moveToNext()
                }
            }
            close()
        }
        return list
    }

    private fun readComboGroup(cursor: Cursor): SyncProductOrderItemComboGroup {
        // Columns are found by name, so table column order does not matter here. A missing or NULL
        // column gives 0 for ids and null for text and decimals. The row's id and orderNo are not
        // copied into the entity.
        return SyncProductOrderItemComboGroup().apply {
            // userId and promotionRuleUserId are read as Long and narrowed to Int for the entity.
            this.userId = cursor.getLongColumn("userId").toInt()
            this.productOrderId = cursor.getLongColumn("productOrderId")
            this.productOrderItemId = cursor.getLongColumn("productOrderItemId")
            this.promotionRuleUserId = cursor.getLongColumn("promotionRuleUserId").toInt()
            this.promotionRuleUid = cursor.getLongColumn("promotionRuleUid")
            this.promotionComboGroupUid = cursor.getLongColumn("promotionComboGroupUid")
            this.comboName = cursor.getStringColumn("comboName")
            this.batchUid = cursor.getStringColumn("batchUid")
            this.subtotal = cursor.getDecimalColumn("subtotal")
            this.sellPrice = cursor.getDecimalColumn("sellPrice")
            this.oriSellPrice = cursor.getDecimalColumn("oriSellPrice")
            this.quantity = cursor.getDecimalColumn("quantity")
            this.thirdPartySkuCode = cursor.getStringColumn("thirdPartySkuCode")
            this.productAttributesTotalAmount = cursor.getDecimalColumn("productAttributesTotalAmount")
        }
    }

    // Uses the group's own id when set, otherwise the given fallback (or 0).
    private fun resolveId(primary: Long, fallback: Long?): Long {
        // For example, primary 7 returns 7, primary 0 with fallback 42 returns 42, and primary 0
        // with a null fallback returns 0.
        if (primary > 0L) {
            return primary
        }
        return fallback ?: 0L
    }

    private fun ContentValues.putDecimal(key: String, value: BigDecimal?) {
        // A null amount is stored as SQL NULL, so it reads back as null rather than zero. Any
        // other value is written as the string that MoneyUtil.formatDecimal produces.
        if (value == null) {
            putNull(key)
        } else {
            put(key, MoneyUtil.formatDecimal(value))
        }
    }

    private fun Cursor.getLongColumn(columnName: String): Long {
        val index = getColumnIndex(columnName)
        // A negative index means the cursor has no such column. Both that case and a NULL value
        // fall back to 0.
        return if (index >= 0 && !isNull(index)) getLong(index) else 0L
    }

    private fun Cursor.getStringColumn(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (index >= 0 && !isNull(index)) getString(index) else null
    }

    private fun Cursor.getDecimalColumn(columnName: String): BigDecimal? {
        // Reads the text form and parses it with MoneyUtil.parseDecimal, the reverse of
        // putDecimal. A NULL column stays null.
        val value = getStringColumn(columnName)
        return value?.let { MoneyUtil.parseDecimal(it) }
    }
}
