package cn.valririo.www.sync

import app.db.DbHelper
import cn.garravan.valririo.sync.entity.SyncProductAreaRule
import cn.garravan.valririo.sync.entity.SyncProductAreaRuleItem

/**
 * Fetches the store areas and their products from the server on a background thread. Progress
 * goes to the bus as ProgressEvent (100 when done, -1 when it failed).
 */
object DataSyncHelper {
    private val AREA_TABLES = listOf<Class<*>>(SyncProductAreaRule::class.java, SyncProductAreaRuleItem::class.java)

    @JvmStatic
    fun startSync() {
        Thread({
            synchronized(DbHelper.syncTables) {
                val before = ArrayList(DbHelper.syncTables)
                DbHelper.syncTables.clear()
                DbHelper.syncTables.addAll(AREA_TABLES)
                try {
                    DbHelper.resetSync()
                    DbHelper.runSync()
                    DbHelper.completeSync()
                } finally {
                    DbHelper.syncTables.clear()
                    DbHelper.syncTables.addAll(before)
                }
            }
        }, "area-sync").start()
    }
}
