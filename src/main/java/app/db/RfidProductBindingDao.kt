/*
 * Stores bindings between RFID card ids and product uids. upsertBinding replaces a card's binding
 * by deleting by card id and inserting again, so both timestamps reset to now on every upsert.
 * queryBindings maps rows by column position in CREATE TABLE order.
 */
package app.db

import android.content.ContentValues
import cn.garravan.valririo.sync.entity.SyncRfidProductBinding
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ItemAmountUtil

object RfidProductBindingDao : BaseDao() {
    init {
        tableName = "rfidproductbinding"
    }

    /**
     * A card id may appear only once per userId; inserting an existing pair again is rejected by
     * the UNIQUE constraint.
     */
    override fun createTable(): Boolean {
        val sql =
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `productUid` BIGINT(19) NOT NULL,
                `rfidCardId` VARCHAR DEFAULT NULL, 
                `createDatetime` DATETIME NOT NULL, 
                `updateDateTime` DATETIME NOT NULL,
                UNIQUE(`rfidCardId`, `userId`));
            """
        database.execSQL(sql.trimMargin())

        return true
    }

    /**
     * Matches on rfidCardId alone, so the card's binding is removed for every userId.
     */
    fun deleteByRfidCardId(rfidCardId: String) {
        database.delete(tableName, "rfidCardId=?", arrayOf(rfidCardId))
    }

    /**
     * Both timestamps are set to DateUtil.now() at insert; the entity's own dates are not used.
     */
    fun insertBinding(syncRfidProductBinding: SyncRfidProductBinding) {
        val values = ContentValues()
        values.put("userId", syncRfidProductBinding.userId)
        values.put("productUid", syncRfidProductBinding.productUid)
        values.put("rfidCardId", syncRfidProductBinding.rfidCardId)
        values.put("createDatetime", DateUtil.now())
        values.put("updateDateTime", DateUtil.now())
        database.insert(tableName, null, values)
    }

    fun upsertBinding(syncRfidProductBinding: SyncRfidProductBinding) {
        val searchArgs = arrayOf(syncRfidProductBinding.rfidCardId)
        // The existence check and the delete both match the card id alone, so a binding under
        // another userId is also removed before the insert.
        if (queryBindings("rfidCardId=?", searchArgs).isNotEmpty()) {
            deleteByRfidCardId(syncRfidProductBinding.rfidCardId)
        }
        insertBinding(syncRfidProductBinding)
    }

    fun queryBindings(searchKeywords: String, searchArgs: Array<String>): List<SyncRfidProductBinding> {
        val result = ArrayList<SyncRfidProductBinding>()

        val cursor = database.query(tableName, null, searchKeywords, searchArgs, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val data = SyncRfidProductBinding()
                    // Columns are read by position, 0 to 5 in CREATE TABLE order, because the
                    // projection is null.
                    data.id = cursor.getLong(0)
                    data.userId = cursor.getInt(1)
                    data.productUid = cursor.getLong(2)
                    data.rfidCardId = cursor.getString(3)
                    data.createDatetime = ItemAmountUtil.parseDateTime(cursor.getString(4))
                    data.updateDateTime = ItemAmountUtil.parseDateTime(cursor.getString(5))

                    result.add(data)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }

    /**
     * Removes every card bound to this product.
     */
    fun deleteByProductUid(productUid: Long) {
        database.delete(tableName, "productUid=?", arrayOf(productUid.toString()))
    }
}
