package cn.valririo.www.android_phone_pos.navigation

import android.app.Activity
import android.content.Intent

/**
 * Opens the plan-name editor for request 185; it answers the new name as "PLAN_NAME".
 */
object PlanNameEditor {
    @JvmStatic
    fun open(activity: Activity, planType: Int, planName: String?) {
        val intent = Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PlanNameEditActivity")
        intent.putExtra("planType", planType)
        intent.putExtra("PLAN_NAME", planName)
        activity.startActivityForResult(intent, 185)
    }
}
