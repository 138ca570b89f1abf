/*
 * Stores PendingOrderCouponCost records in a local SQLite table keyed by a unique uid, using the
 * db handle and tableName from BaseDao. saveAll applies a sync batch inside one transaction. It
 * either clears the table and reinserts everything, or deletes the listed uids and upserts the
 * rest; a failed row or an exception rolls back the entire batch. Writes go through
 * toContentValues by column name, while queryList reads columns back by position, so both rely on
 * the column order fixed in createTable. existsByPendingOrderUid and the pendingOrderUid index
 * support lookups by order.
 */
package dao

import android.content.ContentValues
import app.db.BaseDao
import app.db.DbHelper
import app.display.AppLogger
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost
import cn.valririo.www.util.MoneyUtil

object PendingOrderCouponCostDao : BaseDao() {

    init {
        tableName = "pendingOrderCouponCost"
    }

    /**
     * Amounts are written through MoneyUtil.formatDecimal and read back in queryList as doubles
     * through doubleToDecimal. The coupon is stored in its string form, promotionCouponStr, and id
     * is left out so AUTOINCREMENT assigns it.
     */
    private fun toContentValues(pendingOrderCouponCost: PendingOrderCouponCost): ContentValues {
        val cv = ContentValues()
        cv.put("uid", pendingOrderCouponCost.uid)
        cv.put("userId", pendingOrderCouponCost.userId)
        cv.put("promotionCoupon", pendingOrderCouponCost.promotionCouponStr)
        cv.put("pendingOrderUid", pendingOrderCouponCost.pendingOrderUid)
        cv.put("tableUid", pendingOrderCouponCost.tableUid)
        cv.put("consumeDate", pendingOrderCouponCost.consumeDate)
        cv.put("cashierUid", pendingOrderCouponCost.cashierUid)
        cv.put("updatedDateTime", pendingOrderCouponCost.updatedDateTime)
        cv.put("createdDateTime", pendingOrderCouponCost.createdDateTime)
        cv.put("consumeBatchId", pendingOrderCouponCost.consumeBatchId)
        cv.put("unpaidAmount", MoneyUtil.formatDecimal(pendingOrderCouponCost.unpaidAmount))
        cv.put("paidAmount", MoneyUtil.formatDecimal(pendingOrderCouponCost.paidAmount))
        cv.put("sourceType", pendingOrderCouponCost.sourceType)
        return cv
    }

    override fun createTable(): Boolean {
        // UNIQUE(uid) makes a second insert with the same uid fail, which db.insert reports as -1
        // rather than by throwing.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName(\n" +
                    "                `id` INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "                `uid` bigint(20) NOT NULL,\n" +
                    "                `userId` int(11) NOT NULL,\n" +
                    "                `promotionCoupon` text DEFAULT NULL,\n" +
                    "                `pendingOrderUid` bigint(20) DEFAULT NULL,\n" +
                    "                `tableUid` bigint(20) DEFAULT NULL,\n" +
                    "                `consumeDate` datetime DEFAULT NULL,\n" +
                    "                `cashierUid` bigint(20) DEFAULT NULL,\n" +
                    "                `createdDateTime` datetime NOT NULL,\n" +
                    "                `updatedDateTime` datetime NOT NULL,\n" +
                    "                `consumeBatchId` bigint(20) NULL,\n" +
                    "                `unpaidAmount` decimal NULL,\n" +
                    "                `paidAmount` decimal NULL,\n" +
                    "                `sourceType` smallint(2) DEFAULT NULL,\n" +
                    "                UNIQUE(uid));\n" +
                    "                "
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_uidIdx` ON `$tableName` (`uid`);")
        // Supports existsByPendingOrderUid and queryList calls filtered on pendingOrderUid.
        db.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_pendingOrderUidIdx` ON `$tableName` (`pendingOrderUid`);")
        return true
    }

    /**
     * isFullData chooses between replacing the table and applying a delta; deleteCouponCostUids is
     * used only in the delta path. Every false return skips setTransactionSuccessful, so
     * endTransaction in finally discards all changes, including the clear.
     */
    fun saveAll(
        isFullData: Boolean,
        pendingOrderCouponCosts: List<PendingOrderCouponCost>?,
        deleteCouponCostUids: List<Long>?
    ): Boolean {
        try {
            db.beginTransaction()
            if (isFullData) {
                clearAll()
                if (pendingOrderCouponCosts.isNullOrEmpty()) {
                    db.setTransactionSuccessful()
                    return true
                }

                // Because uid is unique, a list that carries the same uid twice makes the second
                // insert return -1, and the whole full sync is rolled back.
                pendingOrderCouponCosts.forEach { cost ->
                    if (insertRecord(cost) <= -1) {
                        return false
                    }
                }
                db.setTransactionSuccessful()
                return true
            } else {
                // Deletes are applied before upserts, so a uid present in both lists is kept with
                // the new values.
                if (!deleteCouponCostUids.isNullOrEmpty()) {
                    deleteByUids(deleteCouponCostUids)
                }

                if (pendingOrderCouponCosts.isNullOrEmpty()) {
                    db.setTransactionSuccessful()
                    return true
                }

                pendingOrderCouponCosts.forEach { cost ->
                    if (!upsertRecord(cost)) {
                        return false
                    }
                }
                db.setTransactionSuccessful()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().warn("保存PendingOrderCouponCost列表失败!", e.message)
            return false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns true only when at least one row was removed; saveAll ignores this result, so uids
     * that are already absent do not fail the sync.
     */
    fun deleteByUids(uids: List<Long>): Boolean {
        return db.delete(tableName, "uid IN (${DbHelper.joinIds(uids)})", null) > 0
    }


    /**
     * Binds uid as text for the match and returns the changed row count, which is at most 1
     * because uid is unique.
     */
    fun updateRecord(pendingOrderCouponCost: PendingOrderCouponCost): Int {
        return db.update(
            tableName,
            toContentValues(pendingOrderCouponCost),
            "uid=?",
            arrayOf(pendingOrderCouponCost.uid.toString())
        )
    }

    fun insertRecord(pendingOrderCouponCost: PendingOrderCouponCost): Long {
        return db.insert(tableName, null, toContentValues(pendingOrderCouponCost))
    }

    /**
     * The insert is reached only when no row with this uid exists, so together the two calls
     * insert or replace by uid.
     */
    fun upsertRecord(pendingOrderCouponCost: PendingOrderCouponCost): Boolean {
        return updateRecord(pendingOrderCouponCost) > 0 || insertRecord(pendingOrderCouponCost) > -1
    }

    /**
     * Has no transaction of its own, so rows upserted before a failing one remain unless the
     * caller wraps the call.
     */
    fun upsertAll(pendingOrderCouponCosts: List<PendingOrderCouponCost>): Boolean {
        pendingOrderCouponCosts.forEach { cost ->
            if (!upsertRecord(cost)) {
                return false
            }
        }
        return true
    }

    fun queryList(searchKeywords: String?, values: Array<String>?): MutableList<PendingOrderCouponCost> {
        val list = mutableListOf<PendingOrderCouponCost>()
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        db.query(
            tableName,
            null,
            searchKeywords,
            values,
            null,
            null,
            null
        )?.let { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    list.add(PendingOrderCouponCost().apply {
                        uid = cursor.getLong(1)
                        userId = cursor.getLong(2)
                        promotionCouponStr = cursor.getString(3)
                        pendingOrderUid = cursor.getLong(4)
                        tableUid = cursor.getLong(5)
                        consumeDate = cursor.getString(6)
                        cashierUid = cursor.getLong(7)
                        // Positions follow createTable, where createdDateTime (8) comes before
                        // updatedDateTime (9), hence the indices read in this order.
                        updatedDateTime = cursor.getString(9)
                        createdDateTime = cursor.getString(8)
                        consumeBatchId = cursor.getLong(10)
                        unpaidAmount = MoneyUtil.doubleToDecimal(cursor.getDouble(11))
                        paidAmount = MoneyUtil.doubleToDecimal(cursor.getDouble(12))
                        // sourceType is nullable in the table; when it is NULL the model keeps its
                        // own default value.
                        if (!cursor.isNull(13)) {
                            sourceType = cursor.getInt(13)
                        }
                    })
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    fun existsByPendingOrderUid(pendingOrderUid: Long): Boolean {
        // Counts matching rows through DbHelper.countRows and treats any count above zero as
        // present.
        return DbHelper.countRows(tableName, "pendingOrderUid=?", arrayOf(pendingOrderUid.toString())) > 0L
    }

    fun clearAll() {
        db.delete(tableName, null, null)
    }

    fun deleteWhere(searchKeywords: String?, values: Array<String>?) {
        db.delete(tableName, searchKeywords, values)
    }
}
