/*
 * Loads the store's areas from the local database on first request and serves that same list until
 * clear() drops it. Both methods lock the object, so only one caller at a time reads or resets the
 * cache.
 */
package cn.valririo.www.data.area

import app.db.DbHelper
import cn.garravan.valririo.sync.entity.SyncProductAreaRule

/** The store's areas (synced table productAreaRule), read once and kept until clear(). */
object AreaRuleRepository {
    private var rules: List<SyncProductAreaRule>? = null

    @Synchronized
    fun getAreaRules(): List<SyncProductAreaRule> {
        rules?.let { return it }
        val list = ArrayList<SyncProductAreaRule>()
        // A missing table gives an empty list. That list is cached like any other result until
        // clear().
        if (DbHelper.tableExists("productAreaRule")) {
            // Rows come in id order, each giving a uid and an area name.
            DbHelper.getDatabase().rawQuery("SELECT uid, areaName FROM productAreaRule ORDER BY id", null).use { c ->
                while (c.moveToNext()) {
                    val rule = SyncProductAreaRule()
                    rule.uid = c.getLong(0)
                    rule.areaName = c.getString(1)
                    list.add(rule)
                }
            }
        }
        rules = list
        return list
    }

    @Synchronized
    fun clear() {
        rules = null
    }
}
