/*
 * Lets the user pick a start and an end date, either from preset ranges or by editing one of the
 * two date fields with an inline DatePicker, and returns them as "startDate" and "endDate"
 * strings. onCreate requires both dates in the intent, then initViews fills the fields and routes
 * every clickable view to onClick. selectTab keeps one tab or field activated, and updateDividers
 * and the picker's visibility follow that choice. When "limitHistory" is set, updateConfirmButton
 * re-reads the field texts after each click and enables confirm only for a range inside its
 * bounds, and confirming clamps the start date first.
 */
package cn.valririo.www.android_phone_pos.activity.comm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.TextView

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.QueryDateLimit

import app.display.AppLogger

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 选择起止日期的弹出页面
 */
class PopupStartEndDatePickerActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * 按 id 缓存已查找到的控件
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * 起始日期
     */
    private lateinit var startDateStr: String
    /**
     * 结束日期
     */
    private lateinit var endDateStr: String
    /**
     * Read once, on first access, from the "limitHistory" extra, default false; every limit-mode
     * branch reads it through isLimitHistory().
     */
    private val limitHistory by lazy { intent.getBooleanExtra("limitHistory", false) }

    private fun initViews() {
        findViewCached<TextView>(R.id.start_date_tv)!!.text = startDateStr
        findViewCached<TextView>(R.id.end_date_tv)!!.text = endDateStr
        if (isLimitHistory()) {
            QueryDateLimit.bindDateInputLimit(findViewCached<TextView>(R.id.start_date_tv)!!)
        }

        // The picker stays hidden until a date field is tapped; INVISIBLE keeps its space in the
        // layout.
        findViewCached<DatePicker>(R.id.date_picker)!!.visibility = View.INVISIBLE

        updateDividers()

        // 设置事件监听
        findViewCached<ImageButton>(R.id.close_ib)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.cur_month_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.last_month_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.near_month_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.near_three_month_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.near_half_year_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.start_date_tv)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.end_date_tv)!!.setOnClickListener(this)
        findViewCached<Button>(R.id.ok_btn)!!.setOnClickListener(this)
        // Outside limit mode the button is not checked here, so it starts in its layout state.
        if (isLimitHistory()) {
            updateConfirmButton()
        }
    }

    private fun updateConfirmButton() {
        // Also writes the field texts back into startDateStr and endDateStr. The checks compare
        // strings, which orders dates correctly only because both fields hold zero-padded
        // yyyy-MM-dd text, so month 09 sorts before 10.
        startDateStr = findViewCached<TextView>(R.id.start_date_tv)!!.text.toString()
        endDateStr = findViewCached<TextView>(R.id.end_date_tv)!!.text.toString()
        // 起始日期不得早于 12 个月前，结束日期不得晚于今天
        val minDateStr = if (isLimitHistory()) {
            QueryDateLimit.clampStartDate(DateUtils2.getDateAfterMonths(-12))
        } else {
            DateUtils2.getDateAfterMonths(-12)
        }
        val maxDateStr = DateUtils2.getTodayDate()
        findViewCached<Button>(R.id.ok_btn)!!.isEnabled =
                startDateStr <= endDateStr && startDateStr >= minDateStr && endDateStr <= maxDateStr
    }

    /**
     * Uses the default locale and is used only from UI callbacks. parse throws ParseException for
     * text not in this pattern, so both fields must hold yyyy-MM-dd text when tapped.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private fun showDatePicker(dateView: TextView) {
        val dateString = dateView.text.toString()
        val date = dateFormat.parse(dateString)

        // Calendar months are zero-based, like DatePicker's monthOfYear, so values pass between
        // them unchanged.
        val calendar = Calendar.getInstance()
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        val monthOfYear = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        // init replaces any earlier listener, so changes go only to the field tapped last. The
        // listener fires on each change, reuses the captured calendar, and calls
        // updateConfirmButton even outside limit mode.
        findViewCached<DatePicker>(R.id.date_picker)!!.init(year, monthOfYear, dayOfMonth) { view, year, monthOfYear, dayOfMonth ->
            AppLogger.log("robin", "year == $year ; month == $monthOfYear ; day === $dayOfMonth")

            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            dateView.text = dateFormat.format(calendar.time)
            updateConfirmButton()
        }
    }

    private fun isLimitHistory(): Boolean {
        return limitHistory
    }

    private fun updateDividers() {
        // Each field has two dividers: dv1 shows while the field is not activated and dv2 while it
        // is, so exactly one of each pair is visible.
        findViewCached<View>(R.id.start_date_dv1)!!.visibility = if (findViewCached<TextView>(R.id.start_date_tv)!!.isActivated) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewCached<View>(R.id.start_date_dv2)!!.visibility = if (findViewCached<TextView>(R.id.start_date_tv)!!.isActivated) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewCached<View>(R.id.end_date_dv1)!!.visibility = if (findViewCached<TextView>(R.id.end_date_tv)!!.isActivated) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewCached<View>(R.id.end_date_dv2)!!.visibility = if (findViewCached<TextView>(R.id.end_date_tv)!!.isActivated) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun selectTab(view: View) {
        // Clears the activated flag on all five preset tabs and both date fields before setting it
        // on the clicked view, so at most one is active.
        findViewCached<TextView>(R.id.cur_month_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.last_month_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.near_month_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.near_three_month_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.near_half_year_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.start_date_tv)!!.isActivated = false
        findViewCached<TextView>(R.id.end_date_tv)!!.isActivated = false

        view.isActivated = true
        updateDividers()

        // Only the two date fields show the picker; choosing a preset hides it after the preset
        // has filled both fields.
        if (view.id == R.id.start_date_tv || view.id == R.id.end_date_tv) {
            findViewCached<DatePicker>(R.id.date_picker)!!.visibility = View.VISIBLE
        } else {
            findViewCached<DatePicker>(R.id.date_picker)!!.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view matches no branch, and each v!! runs only after an id has
        // matched.
        when (v?.id) {
            R.id.close_ib -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.cur_month_tv -> {
                selectTab(v!!)

                // Each preset fills both fields from DateUtils2. In limit mode the check after
                // this when decides whether confirm is enabled.
                findViewCached<TextView>(R.id.start_date_tv)!!.text = DateUtils2.getFirstDayOfMonth(0)
                findViewCached<TextView>(R.id.end_date_tv)!!.text = DateUtils2.getTodayDate()
            }

            R.id.last_month_tv -> {
                selectTab(v!!)

                findViewCached<TextView>(R.id.start_date_tv)!!.text = DateUtils2.getFirstDayOfMonth(-1)
                findViewCached<TextView>(R.id.end_date_tv)!!.text = DateUtils2.getLastDayOfMonth(-1)
            }

            R.id.near_month_tv -> {
                selectTab(v!!)

                findViewCached<TextView>(R.id.start_date_tv)!!.text = DateUtils2.getDateAfterMonths(-1)
                findViewCached<TextView>(R.id.end_date_tv)!!.text = DateUtils2.getTodayDate()
            }

            R.id.near_three_month_tv -> {
                selectTab(v!!)

                findViewCached<TextView>(R.id.start_date_tv)!!.text = DateUtils2.getDateAfterMonths(-3)
                findViewCached<TextView>(R.id.end_date_tv)!!.text = DateUtils2.getTodayDate()
            }

            R.id.near_half_year_tv -> {
                selectTab(v!!)

                findViewCached<TextView>(R.id.start_date_tv)!!.text = DateUtils2.getDateAfterMonths(-6)
                findViewCached<TextView>(R.id.end_date_tv)!!.text = DateUtils2.getTodayDate()
            }

            R.id.start_date_tv -> {
                selectTab(v!!)

                updateDividers()
                // The picker opens at the date currently shown in the tapped field.
                showDatePicker(findViewCached<TextView>(R.id.start_date_tv)!!)
            }

            R.id.end_date_tv -> {
                selectTab(v!!)

                updateDividers()
                showDatePicker(findViewCached<TextView>(R.id.end_date_tv)!!)
            }

            R.id.ok_btn -> {
                // In limit mode the start text is first replaced by QueryDateLimit.clampDateText,
                // then the range is rechecked, and the page stays open if the button ends up
                // disabled.
                if (isLimitHistory()) {
                    findViewCached<TextView>(R.id.start_date_tv)!!.text = QueryDateLimit.clampDateText(
                            findViewCached<TextView>(R.id.start_date_tv)!!.text.toString(),
                            true
                    )
                    updateConfirmButton()
                    if (!findViewCached<Button>(R.id.ok_btn)!!.isEnabled) {
                        return
                    }
                }
                val intent = Intent()
                // The result is taken from the field texts, not from the picker, so preset choices
                // are returned as shown.
                startDateStr = findViewCached<TextView>(R.id.start_date_tv)!!.text.toString()
                endDateStr = findViewCached<TextView>(R.id.end_date_tv)!!.text.toString()
                intent.putExtra("startDate", startDateStr)
                intent.putExtra("endDate", endDateStr)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Runs after every click in limit mode, presets included, so the button follows the
        // current texts.
        if (isLimitHistory()) {
            updateConfirmButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popup_start_end_date_picker)

        // Both extras must be present. Otherwise a toast is shown, and the return skips initViews
        // so the lateinit dates are never read.
        if (intent.getStringExtra("startDate") == null || intent.getStringExtra("endDate") == null) {
            toast(R.string.parameter_error)
            finish()
            return
        }

        startDateStr = intent.getStringExtra("startDate")!!
        endDateStr = intent.getStringExtra("endDate")!!

        initViews()
    }

    /**
     * 查找控件，找到后放入缓存
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Caches only views that were found; T must match the real view type because of the
        // unchecked cast.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
