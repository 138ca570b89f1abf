/*
 * Adapts QuickShoppingCarPanel for the scan screen with bottom-height adjustment turned off.
 * Dismissal and finishing are reported to the host only when it is a MainActivity. Finishing is
 * sent to that activity's onActivityResult as request code 176 with no data.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import hanging.QuickShoppingCarPanel

/**
 * The activity is cast to BaseActivity, so a null or other host throws on construction.
 */
class QuickCartHelper(activity: FragmentActivity?, rootView: View) :
    QuickShoppingCarPanel(activity as BaseActivity, rootView) {

    override fun adjustBottomHeight() {
        // no-op
    }

    override fun onDismissed() {
        super.onDismissed()
        val context = getActivity()
        if (context is MainActivity) {
            context.onQuickCartClosed()
        }
    }

    override fun finishWithResult(resultCode: Int) {
        val context = getActivity()
        if (context is MainActivity) {
            context.onActivityResult(176, resultCode, null)
        }
    }
}
