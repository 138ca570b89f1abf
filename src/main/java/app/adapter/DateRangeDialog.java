/*
 * Shows a full-screen dialog anchored to the bottom in which the user picks a start day and an end
 * day. The user can tap one of six preset shortcuts, or tap the start or end row and then pick a
 * day on a CalendarView. All selection state lives in selectedStart and selectedEnd, both
 * local-midnight millis. They are bounded by minDate (one year before today, then passed through
 * QueryDateLimit) and maxDate (today). Each handler changes those fields and then redraws the
 * labels, row highlighting and OK button from them. OK re-checks the range and, if it holds, hands
 * both values to the listener and closes the dialog.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.QueryDateLimit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeDialog extends Dialog {
    private final View contentView;
    private final SimpleDateFormat dateFormat;
    private final OnRangeSelectedListener listener;

    private CalendarView calendarView;

    private TextView startDateText;
    private TextView endDateText;

    private View startDateDivider1;
    private View startDateDivider2;
    private View endDateDivider1;
    private View endDateDivider2;

    private Button okButton;
    /**
     * Filled by bindViews; clearPresetActivation and setPresetActivated walk the whole array, so a
     * preset missing from it would never be highlighted or cleared.
     */
    private View[] presetViews;

    /**
     * Selected days as millis at local midnight; the calendar, preset and initial-range code all
     * keep selectedStart no greater than selectedEnd.
     */
    private long selectedStart;
    private long selectedEnd;
    /**
     * Set once in initRange and read by clampToRange and isRangeValid; the calendar's own min and
     * max come from the same values.
     */
    private long minDate;
    private long maxDate;

    /**
     * While true, calendar picks write selectedStart, otherwise selectedEnd; it changes only on a
     * row tap or a preset, never after a pick, so repeated picks keep editing the same end.
     */
    private boolean selectingStart = true;

    public DateRangeDialog(@NonNull Context context, long startTimeStamp, long endTimeStamp,
                           @NonNull OnRangeSelectedListener listener) {
        super(context, R.style.DialogStyle);

        // listener and dateFormat must be assigned before bindViews, because bindViews runs
        // initRange, which formats the labels with dateFormat.
        this.listener = listener;
        this.dateFormat = createDateFormat(context);
        // Inflated with no parent, so the root's layout attributes are not applied; onCreate sizes
        // the window instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.tripleday_select_popupwindow, null, false);

        bindViews(startTimeStamp, endTimeStamp);
        setContentView(contentView);
    }

    private void bindViews(long startTimeStamp, long endTimeStamp) {
        View parent = contentView.findViewById(R.id.fl_triplespeed_parent);
        View panel = contentView.findViewById(R.id.day_select_panel);
        ImageButton closeButton = contentView.findViewById(R.id.close_ib);

        startDateText = contentView.findViewById(R.id.start_date_tv);
        endDateText = contentView.findViewById(R.id.end_date_tv);
        startDateDivider1 = contentView.findViewById(R.id.start_date_dv1);
        startDateDivider2 = contentView.findViewById(R.id.start_date_dv2);
        endDateDivider1 = contentView.findViewById(R.id.end_date_dv1);
        endDateDivider2 = contentView.findViewById(R.id.end_date_dv2);

        calendarView = contentView.findViewById(R.id.system_calendarView);
        okButton = contentView.findViewById(R.id.ok_btn);

        presetViews = new View[]{
                contentView.findViewById(R.id.today_tv),
                contentView.findViewById(R.id.yesterday_tv),
                contentView.findViewById(R.id.this_week_tv),
                contentView.findViewById(R.id.near_week_tv),
                contentView.findViewById(R.id.this_month_tv),
                contentView.findViewById(R.id.near_month_tv)
        };

        // Tapping the area around the panel dismisses the dialog without notifying the listener.
        parent.setOnClickListener(this::onDismissClick);
        // A no-op listener makes the panel clickable, so taps inside it are consumed there and do
        // not fall through to the parent's dismiss listener.
        panel.setOnClickListener(DateRangeDialog::onPanelClick);
        closeButton.setOnClickListener(this::onCloseClick);

        // initRange must run after every view above is found, since it writes the labels,
        // dividers, calendar bounds and OK button state.
        initRange(startTimeStamp, endTimeStamp);
        bindPresets();
        bindDateRows();
        bindCalendar();

        okButton.setOnClickListener(this::onOkClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // Removes the decor padding and stretches the window over the full screen from the bottom
        // with a transparent background, so only the inflated layout is visible.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.getDecorView().setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        window.getDecorView().setBackgroundColor(0x0);
    }

    private void bindPresets() {
        // Array index i must match preset type i in applyPreset: 0 today, 1 yesterday, 2 this week
        // from Monday, 3 last seven days, 4 this month, 5 back one month.
        presetViews[0].setOnClickListener(this::onTodayClick);
        presetViews[1].setOnClickListener(this::onYesterdayClick);
        presetViews[2].setOnClickListener(this::onThisWeekClick);
        presetViews[3].setOnClickListener(this::onNearWeekClick);
        presetViews[4].setOnClickListener(this::onThisMonthClick);
        presetViews[5].setOnClickListener(this::onNearMonthClick);
    }

    private void onTodayClick(View view) {
        applyPreset(view, 0);
    }

    private void onYesterdayClick(View view) {
        applyPreset(view, 1);
    }

    private void onThisWeekClick(View view) {
        applyPreset(view, 2);
    }

    private void onNearWeekClick(View view) {
        applyPreset(view, 3);
    }

    private void onThisMonthClick(View view) {
        applyPreset(view, 4);
    }

    private void onNearMonthClick(View view) {
        applyPreset(view, 5);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private static void onPanelClick(View view) {}

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Called after every change to the selection so the button never offers a range that
     * isRangeValid rejects.
     */
    private void refreshOkButton() {
        okButton.setEnabled(isRangeValid());
    }

    private void bindCalendar() {
        calendarView.setOnDateChangeListener(this::onCalendarDateChanged);
    }

    private void onCalendarDateChanged(CalendarView view, int year, int month, int dayOfMonth) {
        // A manual pick means no preset describes the range any more, so all preset highlights are
        // cleared.
        clearPresetActivation();
        // CalendarView passes a zero-based month, the same convention as Calendar.MONTH, so
        // toMillis can set it directly.
        long date = toMillis(year, month, dayOfMonth);

        // Moving one end past the other drags the other end along, so the range stays ordered;
        // with the start row active and a range from the 5th to the 8th, picking the 12th gives
        // the 12th to the 12th.
        if (selectingStart) {
            selectedStart = date;
            if (selectedStart > selectedEnd) {
                selectedEnd = selectedStart;
            }
        } else {
            selectedEnd = date;
            if (selectedEnd < selectedStart) {
                selectedStart = selectedEnd;
            }
        }

        updateDateLabels();
        refreshOkButton();
    }

    private void bindDateRows() {
        contentView.findViewById(R.id.start_date_row).setOnClickListener(this::onStartRowClick);
        contentView.findViewById(R.id.end_date_row).setOnClickListener(this::onEndRowClick);
    }

    private void onStartRowClick(View view) {
        selectingStart = true;
        clearPresetActivation();
        updateSelectionState();
        // Scrolls the calendar, animated and centered, to the day this row now edits.
        calendarView.setDate(selectedStart, true, true);
    }

    private void onEndRowClick(View view) {
        selectingStart = false;
        clearPresetActivation();
        updateSelectionState();
        calendarView.setDate(selectedEnd, true, true);
    }

    private void onOkClick(View view) {
        // The start is passed through QueryDateLimit.clampDate again before validation, and the
        // labels are redrawn so the user sees the value that is checked and sent.
        selectedStart = QueryDateLimit.clampDate(new Date(selectedStart), true).getTime();
        updateDateLabels();

        // On an invalid range a short toast is shown and the dialog stays open with the current
        // selection.
        if (!isRangeValid()) {
            Toast.makeText(getContext(), "日期范围不合法", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both values are local-midnight millis, so selectedEnd is the start of the last chosen
        // day, not its end.
        listener.onRangeSelected(selectedStart, selectedEnd);
        dismiss();
    }

    private void initRange(long startTimeStamp, long endTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        // maxDate is today's midnight; minDate steps back one calendar year from it before
        // QueryDateLimit adjusts it.
        maxDate = startOfDay(System.currentTimeMillis());
        calendar.setTimeInMillis(maxDate);
        calendar.add(Calendar.YEAR, -1);
        minDate = startOfDay(calendar.getTimeInMillis());
        // minDate must be final before clampToRange below, which reads it.
        minDate = QueryDateLimit.clampDate(new Date(minDate), false).getTime();

        selectedStart = clampToRange(startTimeStamp);
        selectedEnd = clampToRange(endTimeStamp);
        // Reversed inputs are swapped rather than collapsed, so passing the end before the start
        // still keeps both days.
        if (selectedStart > selectedEnd) {
            long temp = selectedStart;
            selectedStart = selectedEnd;
            selectedEnd = temp;
        }

        // The calendar bounds are applied before the first setDate, which is not animated because
        // the dialog is not yet shown.
        calendarView.setMinDate(minDate);
        calendarView.setMaxDate(maxDate);

        updateDateLabels();
        updateSelectionState();
        calendarView.setDate(selectedStart, false, true);
        refreshOkButton();
    }

    private void updateSelectionState() {
        // The active row's text is activated, and the two dividers under each row swap visibility
        // so one of each pair shows, with the pattern reversed between the start and end rows.
        startDateText.setActivated(selectingStart);
        endDateText.setActivated(!selectingStart);

        startDateDivider1.setVisibility(selectingStart ? View.GONE : View.VISIBLE);
        startDateDivider2.setVisibility(selectingStart ? View.VISIBLE : View.GONE);
        endDateDivider1.setVisibility(selectingStart ? View.VISIBLE : View.GONE);
        endDateDivider2.setVisibility(selectingStart ? View.GONE : View.VISIBLE);
    }

    private void updateDateLabels() {
        startDateText.setText(dateFormat.format(selectedStart));
        endDateText.setText(dateFormat.format(selectedEnd));
    }

    private void clearPresetActivation() {
        for (View presetView : presetViews) {
            presetView.setActivated(false);
        }
    }

    private void setPresetActivated(View selectedView) {
        for (View presetView : presetViews) {
            // Compares by reference, so only the tapped preset stays highlighted and every other
            // one is turned off.
            presetView.setActivated(presetView == selectedView);
        }
    }

    // 预设快捷日期：昨天、最近7天、最近1个月按 maxDate（今天）向前推算。
    private void applyPreset(View view, int type) {
        // Both ends default to maxDate, which is what type 0 and any unknown type keep, giving a
        // one-day range of today.
        long startBase = maxDate;
        long endBase = maxDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxDate);
        switch (type) {
            case 0:
                break;
            case 1:
                // Each shifted value goes through startOfDay again, so the result is a midnight
                // even if the step crosses a daylight-saving change.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startBase = startOfDay(calendar.getTimeInMillis());
                endBase = startBase;
                break;
            case 2:
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Weeks start on Monday: Calendar.MONDAY is 2, so a Wednesday (4) gives 2 days
                // back; Sunday (1) would give -1, so it is mapped to 6.
                int daysFromMonday = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
                calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
                startBase = startOfDay(calendar.getTimeInMillis());
                endBase = maxDate;
                break;
            case 3:
                // Six days back plus today makes seven days.
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                startBase = startOfDay(calendar.getTimeInMillis());
                endBase = maxDate;
                break;
            case 4:
                // Jumps to the first day of the current month, keeping today as the end.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startBase = startOfDay(calendar.getTimeInMillis());
                endBase = maxDate;
                break;
            case 5:
                // Same day of the previous month; Calendar clamps the day when that month is
                // shorter, so the 31st after a 30-day month lands on the 30th.
                calendar.add(Calendar.MONTH, -1);
                startBase = startOfDay(calendar.getTimeInMillis());
                endBase = maxDate;
                break;
            default:
                break;
        }

        // Only the start goes through QueryDateLimit.clampDate; clampToRange then pins both ends
        // within minDate and maxDate.
        startBase = QueryDateLimit.clampDate(new Date(startBase), true).getTime();
        selectedStart = clampToRange(startBase);
        selectedEnd = clampToRange(endBase);
        // If clamping pushed the start past the end, the start collapses onto the end instead of
        // swapping, leaving a one-day range.
        if (selectedStart > selectedEnd) {
            selectedStart = selectedEnd;
        }

        // A preset resets editing to the start row, so the next calendar pick changes the start.
        selectingStart = true;
        setPresetActivated(view);
        updateDateLabels();
        updateSelectionState();
        refreshOkButton();
        calendarView.setDate(selectedStart, true, true);
    }

    private boolean isRangeValid() {
        // A one-day range with equal start and end is valid; a reversed range or one past either
        // bound is not.
        return selectedStart >= minDate && selectedEnd <= maxDate && selectedStart <= selectedEnd;
    }

    private long toMillis(int year, int month, int dayOfMonth) {
        // getInstance carries the current time of day; startOfDay strips it so the result compares
        // equal to the other stored midnights.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return startOfDay(calendar.getTimeInMillis());
    }

    private long clampToRange(long timestamp) {
        // Normalizes to midnight before comparing, so a timestamp late today equals maxDate
        // instead of exceeding it.
        long value = startOfDay(timestamp);
        if (value < minDate) {
            return minDate;
        }
        if (value > maxDate) {
            return maxDate;
        }
        return value;
    }

    private long startOfDay(long timestamp) {
        // Uses the default time zone, as every other computation here does, so all stored values
        // are comparable midnights.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static SimpleDateFormat createDateFormat(Context context) {
        Locale locale = currentLocale(context);
        // Asks Android for the locale's best pattern for a year, month and day skeleton, so the
        // label's field order and separators follow the user's locale.
        String pattern = DateFormat.getBestDateTimePattern(locale, "yyyyMMdd");
        return new SimpleDateFormat(pattern, locale);
    }

    private static Locale currentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list and its first entry is used; older
        // versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Receives the confirmed range as two local-midnight millis, start first, and start is never
     * greater than end.
     */
    public interface OnRangeSelectedListener {
        void onRangeSelected(long startTime, long endTime);
    }
}
