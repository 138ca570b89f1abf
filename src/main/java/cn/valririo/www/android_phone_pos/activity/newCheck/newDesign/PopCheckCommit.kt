/*
 * Confirmation dialog for committing a check. It shows an HTML message from the "msg" extra and an
 * optional print checkbox. OK returns RESULT_OK with the commit type and the checkbox state.
 * Cancel finishes with no result set.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R

class PopCheckCommit : PopBaseActivity(), View.OnClickListener {

    /**
     * Read from the "type" extra with default 2 and returned unchanged; type 1 hides the print
     * row.
     */
    private var commitType = 2
    private lateinit var cancel_btn: Button
    private lateinit var ok_btn: Button
    private lateinit var print_cb: CheckBox
    private lateinit var print_dv: View
    private lateinit var print_ll: View
    private lateinit var msg_tv: TextView

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cancel_btn -> finish()
            R.id.ok_btn -> {
                val intent = Intent()
                intent.putExtra("type", commitType)
                // Carries the print checkbox state back to the caller.
                intent.putExtra("checked", print_cb.isChecked)
                setResult(RESULT_OK, intent)
                finish()
            }
            // Tapping anywhere on the print row toggles the checkbox.
            R.id.print_ll -> print_cb.performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_check_commit_confirm)
        cancel_btn = findViewById(R.id.cancel_btn)
        ok_btn = findViewById(R.id.ok_btn)
        print_cb = findViewById(R.id.print_cb)
        print_dv = findViewById(R.id.print_dv)
        print_ll = findViewById(R.id.print_ll)
        msg_tv = findViewById(R.id.msg_tv)
        commitType = intent.getIntExtra("type", 2)
        // A value of 0 keeps the layout's own OK label.
        val stringId = intent.getIntExtra("stringId", 0)
        cancel_btn.setOnClickListener(this)
        ok_btn.setOnClickListener(this)
        print_ll.setOnClickListener(this)
        if (commitType == 1) {
            print_dv.visibility = View.GONE
            print_ll.visibility = View.GONE
        }
        if (stringId != 0) {
            ok_btn.setText(stringId)
        }
        // The message is rendered as HTML.
        msg_tv.text = Html.fromHtml(intent.getStringExtra("msg"))
    }

    companion object
}
