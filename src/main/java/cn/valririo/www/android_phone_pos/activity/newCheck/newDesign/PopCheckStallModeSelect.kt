/*
 * Popup activity that offers two choices and returns the picked one to the launching activity as
 * an Int extra "plan" with RESULT_OK. The cancel button and the title's left action return
 * RESULT_CANCELED instead. Every path sets its result before finish(), so the caller receives it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.PopCheckStallModeSelectBinding

/**
 * 档口模式下选择
 */
class PopCheckStallModeSelect : PopBaseActivity() {
    private lateinit var binding: PopCheckStallModeSelectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PopCheckStallModeSelectBinding.inflate(layoutInflater).apply { setContentView(this.root) }

        binding.planNoneBtn.setOnClickListener {
            val i = Intent()
            // Both choice buttons use the same "plan" key, so the caller tells them apart only by
            // value: -9991 here, 0 below.
            i.putExtra("plan", -9991)
            setResult(Activity.RESULT_OK, i)
            finish()
        }

        binding.planZeroBtn.setOnClickListener {
            val i = Intent()
            i.putExtra("plan", 0)
            setResult(Activity.RESULT_OK, i)
            finish()
        }

        binding.cancelBtn.setOnClickListener {
            // No Intent is attached, so the caller gets null data and should check the result code
            // before reading "plan".
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onTitleLeftClick(v: View?) {
        super.onTitleLeftClick(v)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object
}
