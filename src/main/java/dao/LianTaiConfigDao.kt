/*
 * Keeps a local SQLite copy of LianTaiConfig records keyed by markNo, using the db handle and
 * tableName that BaseDao provides. saveAll is the sync entry point. Inside one transaction it
 * either wipes the table and inserts every record (full sync), or deletes the listed markNos and
 * upserts the rest, so one failed row rolls back the whole batch. toContentValues writes the
 * model's fields by column name, and queryList reads them back by column position, so both depend
 * on the column order fixed in createTable.
 */
package dao

import android.content.ContentValues
import app.db.BaseDao
import app.display.AppLogger
import cn.valririo.www.hostclient.objects.LianTaiConfig
import cn.valririo.www.util.MoneyUtil
import kotlin.text.trimIndent

object LianTaiConfigDao : BaseDao() {


    /**
     * tableName is assigned when the object is first initialised, because every statement below
     * builds its SQL from it.
     */
    init {
        tableName = "lianTaiConfig"
    }

    /**
     * Maps one model to column values. id is left out so SQLite's AUTOINCREMENT assigns it,
     * deposit is stored as text through MoneyUtil.decimalToString and read back with
     * stringToDecimal in queryList, and isDel becomes 1 or 0.
     */
    private fun toContentValues(lianTaiConfig: LianTaiConfig): ContentValues {
        val cv = ContentValues()
        cv.put("userId", lianTaiConfig.userId)
        cv.put("markNo", lianTaiConfig.markNo)
        cv.put("title", lianTaiConfig.title)
        cv.put("cashierUid", lianTaiConfig.cashierUid)
        cv.put("customerUid", lianTaiConfig.customerUid)
        cv.put("deposit",MoneyUtil.decimalToString(lianTaiConfig.deposit))
        cv.put("remark", lianTaiConfig.remark)
        cv.put("updateDateTime", lianTaiConfig.updateDateTime)
        cv.put("createDateTime", lianTaiConfig.createDateTime)
        cv.put("del", if (lianTaiConfig.isDel) 1 else 0)
        return cv
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    userId INT NOT NULL,
                    markNo VARCHAR(50) NOT NULL,
                    title VARCHAR(128),
                    cashierUid INTEGER,
                    customerUid INTEGER,
                    deposit DECIMAL(10,3),
                    remark VARCHAR,
                    updateDateTime TEXT,
                    createDateTime TEXT,
                    del BOOLEAN DEFAULT (0)
                    );
                """.trimIndent()
        )
        // The markNo index serves the markNo=? update and the markNo IN (...) delete; it is not
        // unique, so several rows may share one markNo.
        db.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_markNoIdx` ON `lianTaiConfig` (`markNo`);")
        return true
    }

    /**
     * Returns true only after setTransactionSuccessful; every false return skips it, so
     * endTransaction rolls back all work done here, including the clearAll of a full sync. In full
     * mode deleteMarkNos is not used.
     */
    fun saveAll(
        isFullSync: Boolean,
        lianTaiConfigs: List<LianTaiConfig>?,
        deleteMarkNos: List<String>?
    ): Boolean {
        try {
            db.beginTransaction()
            if (isFullSync) {
                clearAll()
                // A null or empty list in full mode still commits, which leaves the table empty.
                if (lianTaiConfigs.isNullOrEmpty()) {
                    db.setTransactionSuccessful()
                    return true
                }

                // SQLiteDatabase.insert reports failure as -1, so the first failed row aborts the
                // batch and undoes the earlier inserts and the clear.
                lianTaiConfigs.forEach { lianTaiConfig ->
                    if (insertRecord(lianTaiConfig) <= -1) {
                        return false
                    }
                }
                db.setTransactionSuccessful()
                return true
            } else {
                // Deletes run before upserts, so a markNo that appears in both lists ends up
                // present with the new data.
                if (!deleteMarkNos.isNullOrEmpty()) {
                    deleteByMarkNos(deleteMarkNos)
                }

                if (lianTaiConfigs.isNullOrEmpty()) {
                    db.setTransactionSuccessful()
                    return true
                }

                lianTaiConfigs.forEach { lianTaiConfig ->
                    if (!upsertRecord(lianTaiConfig)) {
                        return false
                    }
                }
                db.setTransactionSuccessful()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().warn("保存LianTaiConfig列表失败!", e.message)
            return false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Builds a list of quoted literals with single quotes doubled, so ["A1", "O'B"] becomes
     * 'A1','O''B' once the trailing comma is removed; an empty list builds nothing and deletes
     * nothing.
     */
    fun deleteByMarkNos(markNos: List<String>) {
        val ids = StringBuilder()
        markNos.forEach {
            ids.append("'").append(it.replace("'", "''")).append("',")
        }
        if (ids.isNotEmpty()) {
            ids.deleteCharAt(ids.length - 1)
            deleteWhere("markNo IN ($ids)", null)
        }
    }


    /**
     * Returns the count of changed rows; every row carrying this markNo is overwritten with the
     * same values.
     */
    fun updateRecord(lianTaiConfig: LianTaiConfig): Int {
        return db.update(
            tableName,
            toContentValues(lianTaiConfig),
            "markNo=?",
            arrayOf(lianTaiConfig.markNo)
        )
    }

    fun insertRecord(lianTaiConfig: LianTaiConfig): Long {
        return db.insert(tableName, null, toContentValues(lianTaiConfig))
    }

    /**
     * Short-circuit: the insert runs only when the update matched no row, so an existing markNo
     * does not gain a second row here.
     */
    fun upsertRecord(lianTaiConfig: LianTaiConfig): Boolean {
        return updateRecord(lianTaiConfig) > 0 || insertRecord(lianTaiConfig) > -1
    }

    /**
     * Has no transaction of its own, so rows written before a failing one stay written unless the
     * caller wraps the call in one.
     */
    fun upsertAll(lianTaiConfigs: List<LianTaiConfig>): Boolean {
        lianTaiConfigs.forEach { lianTaiConfig ->
            if (!upsertRecord(lianTaiConfig)) {
                return false
            }
        }
        return true
    }

    fun queryList(searchKeywords: String?, values: Array<String>?): MutableList<LianTaiConfig> {
        val list = mutableListOf<LianTaiConfig>()
        db.query(
            tableName,
            null,
            searchKeywords,
            values,
            null,
            null,
            "createDateTime DESC"
        )?.let { cursor ->
            if (cursor.moveToFirst()) {
                // Columns are read by position, which with a null projection follows the
                // createTable order: 0 is id and is skipped, then 1 userId through 10 del.
                while (!cursor.isAfterLast) {
                    list.add(LianTaiConfig().apply {
                        userId = cursor.getLong(1)
                        markNo = cursor.getString(2)
                        title = cursor.getString(3)
                        cashierUid = cursor.getLong(4)
                        customerUid = cursor.getLong(5)
                        deposit = MoneyUtil.stringToDecimal(cursor.getString(6))
                        remark = cursor.getString(7)
                        updateDateTime = cursor.getString(8)
                        createDateTime = cursor.getString(9)
                        isDel = cursor.getInt(10) == 1
                    })
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Returns the title that is largest as a number, or "0" when the table is empty or the top
     * title is NULL. The cast matters: between "9" and "10" text order would pick "9", while the
     * integer cast picks "10"; SQLite casts non-numeric text to 0.
     */
    fun queryMaxTitle(): String {
        var title = "0"
        db.query(
            tableName,
            arrayOf("title"),
            null,
            null,
            null,
            null,
            "cast (title as int) DESC",
            "1"
        )?.let { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                title = cursor.getString(0)
            }
            cursor.close()
        }
        return title
    }

    fun clearAll() {
        // A null where clause makes the delete remove every row.
        deleteWhere(null, null)
    }

    fun deleteWhere(searchKeywords: String?, values: Array<String>?) {
        db.delete(tableName, searchKeywords, values)
    }
}
