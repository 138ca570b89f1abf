package cn.valririo.www.data.area

import app.db.DbHelper

/** How many enabled products each store area holds (synced table productAreaRuleItem), counted once and kept until clear(). */
object AreaProductRepository {
    private val counts = HashMap<Long, Long>()

    @Synchronized
    fun countProducts(areaUid: Long): Long {
        counts[areaUid]?.let { return it }
        val count = if (!DbHelper.tableExists("productAreaRuleItem")) 0L else DbHelper.getDatabase().rawQuery(
            "SELECT COUNT(*) FROM productAreaRuleItem ri INNER JOIN product p ON p.uid=ri.productUid AND p.enable=1" +
                " WHERE ri.productAreaRuleUid=?", arrayOf(areaUid.toString())
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }
        counts[areaUid] = count
        return count
    }

    @Synchronized
    fun clear() {
        counts.clear()
    }
}
