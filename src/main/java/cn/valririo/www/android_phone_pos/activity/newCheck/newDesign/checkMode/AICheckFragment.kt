package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.valririo.R

/**
 * The AI count mode of a stock-taking: a product recognised by the device's camera recognizer is
 * posted as an AiCheckEvent to the check screen. No recognizer is attached on this device, so the
 * panel says so and posts nothing.
 */
class AICheckFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.ai_check_unavailable)
        }
    }

    companion object {
        fun defaultArgs(): Bundle = Bundle()

        fun create(args: Bundle): AICheckFragment = AICheckFragment().apply { arguments = args }
    }
}
