package cn.valririo.www.hardware.printer.oject

import app.db.SelfTakeLocationDao
import cn.garravan.valririo.sync.entity.SyncSelfTakeLocation

private object SelfTakeLocationFinder : (Long) -> SyncSelfTakeLocation? {
    override fun invoke(uid: Long): SyncSelfTakeLocation? = findByUid(uid)

    /**
     * Rows are checked again for an exact uid match. Null when none matches.
     */
    fun findByUid(uid: Long): SyncSelfTakeLocation? =
        SelfTakeLocationDao.instance.query("uid=?", arrayOf(uid.toString())).firstOrNull { it.uid == uid }
}
