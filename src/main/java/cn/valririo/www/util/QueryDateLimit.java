/*
 * Enforces a configurable earliest date for cashier queries. The limit comes from a JSON user
 * config and applies only on supported devices. When active, it is midnight on the first day of
 * the month that lies the configured number of months back. The string methods compare fixed-width
 * "yyyy-MM-dd HH:mm:ss" text and clamp earlier input up to the limit. The Date method clamps Date
 * values. Each call reads the config again, and a tip toast can report the limit.
 */
package cn.valririo.www.util;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.db.SyncConfigManager;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.CashierQueryRangeConfig;


import java.util.Calendar;
import java.util.Date;

public final class QueryDateLimit {

    public static boolean isDateInRange(String date) {
        String limitStr = getLimitDateString();
        if (limitStr == null) {
            return true;
        }

        // With a limit active, a value shorter than 10 characters counts as out of range, even
        // though clampToLimit would return it unchanged.
        return date != null && date.length() >= 10 && date.equals(clampToLimit(date, limitStr));
    }

    public static void bindDateInputLimit(final TextView textView) {
        // Existing text is clamped silently once. Later edits are clamped by the watcher and do
        // show the tip.
        if (textView.length() > 0) {
            String value = textView.getText().toString();
            textView.setText(clampDateText(value, false));
        }

        textView.addTextChangedListener(new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating || editable.length() == 0) {
                    return;
                }

                String current = editable.toString();
                String clamped = clampDateText(current, true);
                if (!current.equals(clamped)) {
                    // The flag stops the setText call, which fires afterTextChanged again, from
                    // clamping and toasting a second time.
                    updating = true;
                    textView.setText(clamped);
                    updating = false;
                }
            }
        });
    }

    public static String clampDateText(String date, boolean showTip) {
        String clamped = clampToLimit(date, getLimitDateString());

        if (showTip && date != null && !date.isEmpty() && !date.equals(clamped)) {
            showLimitTip();
        }

        return clamped;
    }

    public static Date clampDate(Date date, boolean showTip) {
        Date limitDate = getLimitDate();
        if (limitDate == null) {
            return date;
        }

        // With a limit, a null date becomes the limit date and no tip is shown. Without a limit,
        // null is returned unchanged.
        if (date == null || date.before(limitDate)) {
            if (showTip && date != null) {
                showLimitTip();
            }
            return limitDate;
        }

        return date;
    }

    /**
     * Package-visible so the clamping can be exercised with an explicit limit string, independent
     * of config.
     */
    static String clampToLimit(String date, String limitStr) {
        if (limitStr == null) {
            return date;
        }
        if (date == null || date.isEmpty()) {
            // Empty or null input becomes the whole limit string, date and time.
            return limitStr.substring(0, Math.min(limitStr.length(), limitStr.length()));
        }

        String normalized = date.replace('/', '-');
        // Input under 10 characters, such as a date still being typed, is left untouched.
        if (normalized.length() < 10) {
            return date;
        }

        String compareStr = normalized;
        // Date-only and minute-precision values are padded to full seconds. Plain string order
        // then matches time order, because every field is zero-padded and fixed-width.
        if (compareStr.length() == 10) {
            compareStr += " 00:00:00";
        } else if (compareStr.length() == 16) {
            compareStr += ":00";
        }

        if (compareStr.compareTo(limitStr) >= 0) {
            return date;
        }

        // The replacement keeps the input's length and separator style: a 10-character
        // "yyyy/MM/dd" entry gets the limit's date part with slashes.
        String result = limitStr.substring(0, Math.min(date.length(), limitStr.length()));
        if (date.indexOf('/') >= 0) {
            result = result.replace('-', '/');
        }
        return result;
    }

    public static Integer getQueryLimitMonths() {
        // No limit applies on unsupported devices. Any failure reading the config also yields no
        // limit rather than an error.
        if (!DeviceTypeUtil.isSupported()) {
            return null;
        }
        try {
            SyncUserConfig config = SyncConfigManager.getInstance().getConfig(2013);
            String value = config == null ? null : config.getConfigValue();
            return parseLimitMonths(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String clampStartDate(String startTime) {
        String limitStr = getLimitDateString();
        if (limitStr == null) {
            return startTime;
        }

        // Only the date part is compared and returned, so a clamped start loses any time of day or
        // slash separators the input had.
        String limitDate = limitStr.substring(0, 10);
        if (limitDate.compareTo(startTime.replace('/', '-')) > 0) {
            return limitDate;
        }

        return startTime;
    }

    public static Date getLimitDate() {
        Integer months = getQueryLimitMonths();
        if (months == null) {
            return null;
        }

        return computeLimitDate(months, Calendar.getInstance());
    }

    public static String getLimitDateString() {
        Date limitDate = getLimitDate();
        return limitDate == null ? null : DateUtils2.formatDateByStyle(limitDate, "YMD") + " 00:00:00";
    }

    static Date computeLimitDate(int months, Calendar now) {
        // (year − 1) × 12 + zero-based month counts the months since January of year 1. A longer
        // span, or a non-positive one, means no limit.
        if (months <= 0 || months > ((long) now.get(Calendar.YEAR) - 1) * 12 + now.get(Calendar.MONTH)) {
            return null;
        }

        Calendar cal = (Calendar) now.clone();
        // The day is set to 1 before subtracting months, so month arithmetic never hits a short
        // month. With 3 months and today in month M, the limit is day 1 of month M−3 at 00:00.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -months);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    static Integer parseLimitMonths(String configValue) {
        try {
            CashierQueryRangeConfig config = JsonUtil.getGson().fromJson(configValue, CashierQueryRangeConfig.class);
            if (config == null || !"1".equals(config.enable) || !"1".equals(config.limitTimeType)) {
                return null;
            }

            // A missing value throws and is caught, giving null. Zero or negative values also mean
            // no limit. The enable and type fields must be exactly "1".
            int value = Integer.parseInt(config.limitTimeValue.trim());
            return value > 0 ? value : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void showLimitTip() {
        Integer months = getQueryLimitMonths();
        if (months != null) {
            ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.cashier_query_range_limit_tip, months));
        }
    }
}
