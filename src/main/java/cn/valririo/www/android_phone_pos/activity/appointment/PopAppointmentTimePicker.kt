/*
 * Shows a popup where the user picks an appointment date and time, then returns both to the caller
 * as "resultTime" and "resultDate" with RESULT_OK. Each click handler changes the shared
 * AppointmentTimeSelection and then calls refreshViews, which copies its visible times and hours
 * into the fields the two grid adapters read. A date change goes through a separate date picker,
 * and its result arrives in onActivityResult, which recomputes availability before refreshing.
 * selection and appointmentDate are lateinit, so onCreate assigns them before the first
 * refreshViews.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityPopAppointmentTimePickerBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterAppointmentHourBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterAppointmentTimeBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.AppointmentTimeSelection
import cn.valririo.www.util.DateUtils2
import java.util.Calendar
import app.navigation.ActivityLauncher as PopupNavigator

class PopAppointmentTimePicker : PopBaseActivity() {
    private lateinit var binding: ActivityPopAppointmentTimePickerBinding
    private lateinit var selection: AppointmentTimeSelection
    private lateinit var appointmentDate: String
    /**
     * visibleTimes and hours are snapshots taken in refreshViews; the adapters and grid click
     * handlers index into them, so they must be refreshed together with notifyDataSetChanged or a
     * clicked position could point into an old list.
     */
    private var visibleTimes: List<String> = emptyList()
    private var hours: List<Int> = emptyList()

    private val timeAdapter = TimeAdapter()
    private val hourAdapter = HourAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPopAppointmentTimePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val layoutParams = binding.clMain.layoutParams
        // The popup takes 90% of the screen height, e.g. a 2000 px tall display gives 1800 px.
        layoutParams.height = (resources.displayMetrics.heightPixels * 0.9).toInt()
        binding.clMain.layoutParams = layoutParams
        // The starting time comes from the optional "defaultTime" extra; getStringExtra yields
        // null when the caller omitted it.
        selection = AppointmentTimeSelection(intent.getStringExtra("defaultTime"))
        // Without an "appointmentDate" extra the picker starts on today's date.
        appointmentDate = intent.getStringExtra("appointmentDate") ?: DateUtils2.getTodayDate()
        binding.vTitle.setTitleName(intent.getIntExtra("title", R.string.appointment_select_time))
        binding.vTitle.root.setOnClickListener { finish() }
        binding.vCloseLeft.setOnClickListener { finish() }
        binding.vDone.setOnClickListener {
            setResult(
                RESULT_OK,
                Intent()
                    .putExtra("resultTime", selection.time)
                    .putExtra("resultDate", appointmentDate)
            )
            finish()
        }

        // Availability gets whether the chosen date is today plus the current hour of day (0–23,
        // e.g. 14 at 2:35 pm); this runs before the first refreshViews.
        selection.updateAvailability(
            appointmentDate == DateUtils2.getTodayDate(),
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        )

        binding.vChooseDate.setOnClickListener { showDatePicker() }
        binding.tvSelectedTime.setOnClickListener {
            selection.reset()
            refreshViews()
        }
        // Both the selected-time label and vDisable clear the selection the same way.
        binding.vDisable.setOnClickListener {
            selection.reset()
            refreshViews()
        }

        // Views map to minute options by position, so vMinute20 at index 1 sets 20; refreshViews
        // uses the same list to mark the active view, so the view order and values must stay
        // matched in both places.
        arrayOf(binding.vMinute10, binding.vMinute20, binding.vMinute30)
            .forEachIndexed { index, view ->
                view.setOnClickListener {
                    selection.setMinuteOption(listOf(10, 20, 30)[index])
                    refreshViews()
                }
            }

        // Bucket views pass their index 0–3 to selectHourIndex, and refreshViews activates the
        // bucket whose index equals selection.hourIndex.
        arrayOf(binding.vBucket1, binding.vBucket2, binding.vBucket3, binding.vBucket4)
            .forEachIndexed { index, view ->
                view.setOnClickListener {
                    selection.selectHourIndex(index)
                    refreshViews()
                }
            }

        binding.gvChooseMinute.adapter = hourAdapter
        // This grid is backed by hourAdapter, so position is looked up in the hours snapshot.
        binding.gvChooseMinute.setOnItemClickListener { _, _, position, _ ->
            selection.selectHour(hours[position])
            refreshViews()
        }

        binding.gvChooseTime.adapter = timeAdapter
        binding.gvChooseTime.setOnItemClickListener { _, _, position, _ ->
            selection.selectTime(visibleTimes[position])
            refreshViews()
        }

        refreshViews()
    }

    private fun refreshViews() {
        visibleTimes = selection.getVisibleTimes()
        hours = selection.getHours()
        binding.tvChooseDate.text = appointmentDate
        binding.tvChooseMinute.text = getString(R.string.appointment_choose_minute, selection.minute)

        arrayOf(binding.vMinute10, binding.vMinute20, binding.vMinute30).forEachIndexed { index, view ->
            view.isActivated = selection.minuteOption == listOf(10, 20, 30)[index]
        }
        arrayOf(binding.vBucket1, binding.vBucket2, binding.vBucket3, binding.vBucket4).forEachIndexed { index, view ->
            view.isActivated = selection.hourIndex == index
        }

        binding.tvSelectedTime.text = "$appointmentDate ${selection.time}"
        binding.tvTimePreserved.text =
            getString(R.string.appointment_current_time_preserved, selection.time)

        hourAdapter.notifyDataSetChanged()
        timeAdapter.notifyDataSetChanged()
        // After each refresh the time grid scrolls back to its first item.
        binding.gvChooseTime.setSelection(0)
    }

    private fun showDatePicker() {
        // Opens the date picker with the current appointment date, parsed at midnight, as its
        // starting value.
        PopupNavigator.openDatePicker(
            this,
            2,
            getString(R.string.appointment_date),
            DateUtils2.parseCalendar("${appointmentDate} 00:00:00"),
            true,
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 160 && resultCode == RESULT_OK) {
            // A missing or wrongly typed "calendar" extra leaves the date unchanged.
            val calendar = data?.getSerializableExtra("calendar") as? java.util.Calendar ?: return
            appointmentDate = DateUtils2.formatCalendarDate(calendar)
            // Availability is recomputed because the new date may or may not be today.
            selection.updateAvailability(
                appointmentDate == DateUtils2.getTodayDate(),
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
            )
            refreshViews()
        }
    }

    /**
     * Cells are reused through convertView, whose tag holds the item binding set at inflation; a
     * cell is activated when its hour equals selection.minute.
     */
    private inner class HourAdapter : BaseAdapter() {
        override fun getCount(): Int = hours.size
        override fun getItem(position: Int): Int = hours[position]
        /**
         * The item id is the hour value itself rather than the position.
         */
        override fun getItemId(position: Int): Long = hours[position].toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemBinding = if (convertView == null) {
                AdapterAppointmentHourBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)
                    .also { it.root.tag = it }
            } else {
                convertView.tag as AdapterAppointmentHourBinding
            }
            itemBinding.root.text = getString(R.string.appointment_hour_label, hours[position])
            itemBinding.root.isActivated = hours[position] == selection.minute
            return itemBinding.root
        }
    }

    /**
     * Same view reuse as HourAdapter; ids are positions, and the cell whose text equals
     * selection.time is activated.
     */
    private inner class TimeAdapter : BaseAdapter() {
        override fun getCount(): Int = visibleTimes.size
        override fun getItem(position: Int): String = visibleTimes[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemBinding = if (convertView == null) {
                AdapterAppointmentTimeBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)
                    .also { it.root.tag = it }
            } else {
                convertView.tag as AdapterAppointmentTimeBinding
            }
            itemBinding.root.text = visibleTimes[position]
            itemBinding.root.isActivated = visibleTimes[position] == selection.time
            return itemBinding.root
        }
    }

    companion object
}
