package cn.valririo.www.android_phone_pos.util

import android.app.Activity
import android.content.Intent
import cn.garravan.valririo.sync.entity.SyncProductAreaRule
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeAreaCheck.StoreAreaCheckCreateConfirmActivity

/** Screens opened from the stock-taking plan screens. */
object UIHelper {
    /** The confirm page of a store-area plan, for request 283 (RESULT_OK once the plan is made). */
    @JvmStatic
    fun startStoreAreaCheckCreateConfirm(activity: Activity, area: SyncProductAreaRule, planName: String?) {
        val intent = Intent(activity, StoreAreaCheckCreateConfirmActivity::class.java)
        intent.putExtra("area", area)
        intent.putExtra(StoreAreaCheckCreateConfirmActivity.EXTRA_PLAN_NAME, planName)
        activity.startActivityForResult(intent, 283)
    }
}
