/*
 * Keeps one takeout-order extension row per order number and maps it to SdkTakeoutOrderExt with
 * its nested SdkWaimaiTimes. All writes share buildValues. upsert counts the rows for the orderNo
 * through DbHelper.queryCount and then calls update or insert. queryList reads rows back by column
 * position.
 */
package app.db

import android.content.ContentValues

import cn.valririo.www.vo.SdkTakeoutOrderExt
import cn.valririo.www.vo.SdkWaimaiTimes

object TakeoutOrderExtDao : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    init {
        tableName = "takeoutOrderExt"
    }

    /**
     * When waimaiTimes is null, its four columns are left out entirely. An update then keeps their
     * stored values, and an insert gets the table defaults.
     */
    private fun buildValues(data: SdkTakeoutOrderExt): ContentValues {
        return ContentValues().apply {
            put("state", data.state)
            put("orderNo", data.orderNo)
            put("isDirty", data.isDirty)
            put("waimaiOrderState", data.waimaiOrderState)
            data.waimaiTimes?.let {
                put("selfTakeAvgPrepareDate", it.selfTakeAvgPrepareDate)
                put("preparationDate", it.preparationDate)
                put("deviceNumber", it.deviceNumber)
                // isNew is stored as 1 or 0, and queryList treats only 1 as true.
                put("isNew", if (it.isNew) 1 else 0)
            }
        }
    }

    override fun createTable(): Boolean {
        // UNIQUE(orderNo) allows one row per order number, so a second plain insert for the same
        // number conflicts with the constraint. upsert sidesteps this by updating an existing row
        // instead.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    state TINYINT(8) NOT NULL,
                    orderNo VARCHAR(64) NOT NULL,
                    isDirty SMALLINT(2) DEFAULT `0`,
                    waimaiOrderState VARCHAR(64) DEFAULT NULL,
                    selfTakeAvgPrepareDate VARCHAR(19) DEFAULT NULL, /* 制作时间，注意，这边单词意思反了，是个坑！！！ */
                    preparationDate VARCHAR(19) DEFAULT NULL, /* 配送时间，注意，这边单词意思反了，是个坑！！！ */
                    deviceNumber VARCHAR(256) DEFAULT NULL,
                    isNew SMALLINT(2) DEFAULT `1`,
                    UNIQUE(orderNo)
                );
            """.trimMargin()
        db.execSQL(sql)
        return true
    }

    fun update(data: SdkTakeoutOrderExt) {
        val values = buildValues(data)
        db.update(tableName, values, "orderNo=?", arrayOf(data.orderNo))
    }

    fun insert(data: SdkTakeoutOrderExt) {
        val values = buildValues(data)
        db.insert(tableName, null, values)
    }

    fun upsert(data: SdkTakeoutOrderExt) {
        // With a count above 0 the row for that orderNo is rewritten in place; with 0 a new row is
        // inserted.
        val count = DbHelper.queryCount(tableName, "orderNo=?", arrayOf(data.orderNo))
        if (count > 0) {
            update(data)
        } else {
            insert(data)
        }
    }

    fun queryList(searchKeywords: String?, values: Array<String>?): List<SdkTakeoutOrderExt> {
        val list = mutableListOf<SdkTakeoutOrderExt>()
        val cursor = db.query(tableName, null, searchKeywords, values, null, null, null)
        cursor?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    // The fixed indexes follow the CREATE TABLE order, with id at index 0 left
                    // unread. Any column added or moved in the schema must be mirrored here.
                    val wt = SdkWaimaiTimes().apply {
                        selfTakeAvgPrepareDate = getString(5)
                        preparationDate = getString(6)
                        deviceNumber = getString(7)
                        isNew = getInt(8) == 1
                    }
                    val sto = SdkTakeoutOrderExt().apply {
                        state = getInt(1)
                        orderNo = getString(2)
                        isDirty = getInt(3)
                        waimaiOrderState = getString(4)
                        waimaiTimes = wt
                    }
                    list.add(sto)
                    moveToNext()
                }
            }
            close()
        }
        return list
    }
}
