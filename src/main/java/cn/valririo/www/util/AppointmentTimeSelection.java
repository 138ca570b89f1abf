package cn.valririo.www.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The state of the appointment time picker.
 *
 * <p>The day is split into four 6-hour buckets (0: 00-05, 1: 06-11, 2: 12-17, 3: 18-23). A bucket
 * offers its hours; an hour offers times at the chosen step (10, 20 or 30 minutes): with step 20,
 * hour 9 offers "09:00", "09:20", "09:40". When the date is today, hours before the current hour
 * are not offered. {@link #getMinute()} is the selected hour; {@link #getTime()} the selected time,
 * "HH:mm".
 */
public class AppointmentTimeSelection {

    private static final int HOURS_PER_BUCKET = 6;

    private final String defaultTime;
    private String time;
    private int minute = -1;
    private int minuteOption = 30;
    private int hourIndex;
    private boolean today;
    private int currentHour;

    /** Starts at defaultTime ("HH:mm"); without one, at no time and the first bucket. */
    public AppointmentTimeSelection(String defaultTime) {
        this.defaultTime = defaultTime;
        reset();
    }

    /** Back to the starting time. */
    public void reset() {
        time = null;
        minute = -1;
        hourIndex = 0;
        if (defaultTime != null) {
            String[] parts = defaultTime.trim().split(":");
            if (parts.length >= 2) {
                try {
                    int h = Integer.parseInt(parts[0].trim());
                    int m = Integer.parseInt(parts[1].trim());
                    if (h >= 0 && h < 24 && m >= 0 && m < 60) {
                        minute = h;
                        hourIndex = h / HOURS_PER_BUCKET;
                        time = String.format(Locale.US, "%02d:%02d", h, m);
                        minuteOption = m % 30 == 0 ? 30 : m % 20 == 0 ? 20 : 10;
                    }
                } catch (NumberFormatException ignore) {
                    // no usable default
                }
            }
        }
    }

    /** Whether the date is today, and the current hour: hours before it are then not offered. */
    public void updateAvailability(boolean isToday, int currentHour) {
        this.today = isToday;
        this.currentHour = currentHour;
    }

    /** The step of the offered times: 10, 20 or 30 minutes. */
    public void setMinuteOption(int option) {
        if (option > 0 && option <= 60) {
            this.minuteOption = option;
        }
    }

    /** Chooses the bucket; the selected hour moves to the bucket's first offered hour. */
    public void selectHourIndex(int index) {
        if (index < 0 || index >= 24 / HOURS_PER_BUCKET) {
            return;
        }
        hourIndex = index;
        List<Integer> hours = getHours();
        minute = hours.isEmpty() ? -1 : hours.get(0);
    }

    /** Chooses the hour (and with it its bucket). */
    public void selectHour(int hour) {
        if (hour < 0 || hour >= 24) {
            return;
        }
        minute = hour;
        hourIndex = hour / HOURS_PER_BUCKET;
    }

    /** Chooses the time ("HH:mm"). */
    public void selectTime(String time) {
        this.time = time;
    }

    /** The hours the selected bucket offers. */
    public List<Integer> getHours() {
        List<Integer> hours = new ArrayList<>();
        int first = hourIndex * HOURS_PER_BUCKET;
        for (int h = first; h < first + HOURS_PER_BUCKET; h++) {
            if (!today || h >= currentHour) {
                hours.add(h);
            }
        }
        return hours;
    }

    /** The times the selected hour offers; none without a selected hour. */
    public List<String> getVisibleTimes() {
        List<String> times = new ArrayList<>();
        if (minute < 0 || (today && minute < currentHour)) {
            return times;
        }
        for (int m = 0; m < 60; m += minuteOption) {
            times.add(String.format(Locale.US, "%02d:%02d", minute, m));
        }
        return times;
    }

    public String getTime() {
        return time;
    }

    /** The selected hour, -1 for none. */
    public int getMinute() {
        return minute;
    }

    public int getMinuteOption() {
        return minuteOption;
    }

    public int getHourIndex() {
        return hourIndex;
    }
}
