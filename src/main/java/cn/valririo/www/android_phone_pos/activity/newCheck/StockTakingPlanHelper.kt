package cn.valririo.www.android_phone_pos.activity.newCheck

import app.common.RamStatic
import app.hang.PosSettings
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import session.AppSession

/** Plans counted on this device alone (the negative plan types). */
object StockTakingPlanHelper {
    /**
     * Makes the plan the one under way here, with this device as its participant, and keeps it
     * (PosSettings) so that it survives a restart.
     */
    @JvmStatic
    fun createPlan(uid: Long, planName: String, planType: Int, scopes: List<SyncStockTakingPlanScope>): SyncStockTakingPlan {
        val plan = SyncStockTakingPlan()
        plan.uid = uid
        plan.planName = planName
        plan.planType = planType
        plan.scopes = scopes
        val now = DateUtil.getDateTime()
        plan.createTime = now
        plan.startTime = now
        if (RamStatic.cashierData != null && RamStatic.cashierData.loginCashier != null) {
            plan.createCashierUid = RamStatic.cashierData.loginCashier.uid
        }
        val participant = SyncStockTakingPlanParticipant()
        participant.uid = uid
        AppSession.currentPlan = plan
        AppSession.currentParticipant = participant
        PosSettings.saveLocalStockTakingPlan(JsonUtil.getGson().toJson(plan))
        return plan
    }
}
