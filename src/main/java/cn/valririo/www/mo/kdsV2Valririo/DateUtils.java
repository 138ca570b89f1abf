/*
 * Date and time helpers. They format the current moment in several fixed patterns, shift and diff
 * date strings, and issue strictly increasing second-resolution timestamps for stock-flow updates.
 * They also show Android date pickers, or a date picker followed by a time picker, and return the
 * result through the two abstract callback classes. Each method builds its own formatter in the
 * default locale and time zone, so no SimpleDateFormat instance is passed between calls. The state
 * carried across calls is lastCurrentDateStr, which getStockFlowCurrentDateStr reads and writes.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static SimpleDateFormat sdf;

    /**
     * Last timestamp handed out by getStockFlowCurrentDateStr, in yyyy-MM-dd HH:mm:ss; empty until
     * the first call.
     */
    public static String lastCurrentDateStr = "";

    public static String DateFormatWithoutYear = "MM-dd HH:mm:ss";

    /**
     * 获取当前日期【yyyy-MM-dd】
     */
    public static String getCurrentDate() {
        //创建SimpleDateFormat类的实例，并定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取时间并按照定义的格式显示
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期（x月x日 HH:mm:ss）
     */
    public static String getCurrentDateChinese() {
        //创建SimpleDateFormat类的实例，并定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
        //获取时间并按照定义的格式显示
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期【yyyy-MM-dd HH:mm:ss】
     */
    public static String getCurrentDateStr() {
        //创建SimpleDateFormat类的实例，并定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取时间并按照定义的格式显示
        return sdf.format(new Date());
    }

    /**
     * 获取当前时间[HH:mm:ss]
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 获取当前时间戳[yyyyMMddHHmmssSSS]
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * 获取当前时间戳[yyyyMMddHHmmss]
     */
    public static String getCurrentTimeStamp2() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    /**
     * 打印完整日期 【yyyy 年 MM 月 dd 日 HH 时 mm 分 ss 秒 SSS 毫秒】
     */
    public static String getDateCompleteStr() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH 时 mm 分 ss 秒 SSS 毫秒");

        return sdf.format(new Date());
    }

    /**
     * 得到当前日期的偏移日期
     *
     * @param dayOffset 加减天数
     */
    public static String getDayOffsetDate(int dayOffset) {

        SimpleDateFormat formatTimeStart = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int beforeDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient, so an out-of-range day rolls into the next or previous month: the
        // 30th plus 5 in a 31-day month gives the 4th of the next month, and a negative offset
        // walks backwards.
        cal.set(Calendar.DAY_OF_MONTH, beforeDay + dayOffset);

        Date dateStart = null;
        try {
            // Formatting and then parsing drops the time of day, leaving midnight before the final
            // format.
            dateStart = formatTimeStart.parse(formatTimeStart.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String format = formatTimeStart.format(dateStart);

        return format;
    }

    /**
     * @param strTime 某个日期
     *
     * 得到 strTime 日期的偏差天数
     */
    public static int getDayOffsetString(String strTime) {
        Date d = strToDate(strTime);
        if (d != null) {
            // Both instants are shifted by the zone's raw offset, which ignores daylight saving,
            // and divided into whole days since the epoch. The result is the target day minus
            // today, so tomorrow gives 1.
            int offset = Calendar.getInstance().getTimeZone().getRawOffset();
            int days = (int) ((System.currentTimeMillis() + offset) / 1000 / 60 / 60 / 24);
            int offsetDays = (int) ((d.getTime() + offset) / (1000 * 60 * 60 * 24)) - days;
            return offsetDays;
        } else {
            // An unparsable string also returns -1, the same value as yesterday.
            return -1;
        }
    }

    /**
     * @param time1 时间字符串
     * @param time2 时间字符串
     *
     * @return 相差的分钟数
     */
    public static Long getDistanceTime(String time1, String time2) {

        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2))
            return 0L;

        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long diff = 0;
        // The pattern has no space between date and hour, so inputs must look like
        // yyyy-MM-ddHH:mm:ss. A parse failure leaves every field at 0, so the method returns 0.
        DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        Date one;
        Date two;
        try {
            one = df.parse(time1);
            two = df.parse(time2);
            long time1_ = one.getTime();
            long time2_ = two.getTime();

            // The order of the arguments does not matter, because the absolute difference is used.
            if (time1_ < time2_) {
                diff = time2_ - time1_;
            } else {
                diff = time1_ - time2_;
            }
            // Splitting into days, hours and minutes and then recombining equals the whole minutes
            // in diff, with seconds truncated: 150 s apart gives 2, and 59 s gives 0.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = (diff / (60 * 1000) - day * 24 * 60 - hour * 60);
            sec = diff / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return day * 24 * 60 + hour * 60 + min;

    }

    /**
     * @param time1 时间字符串
     * @param time2 时间字符串
     *
     * @return 相差的时间字段 秒
     */
    public static int getDistanceTimeBySecond(String time1, String time2) {

        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2))
            return 0;

        int sec = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        Date one;
        Date two;
        try {
            one = df.parse(time1);
            two = df.parse(time2);
            long time1_ = one.getTime();
            long time2_ = two.getTime();

            // Unlike getDistanceTime this is signed, time2 minus time1, so an earlier time2 gives
            // a negative count.
            sec = (int) ((time2_ - time1_) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return sec;

    }

    /**
     * 将字符串转为日期
     */
    public static Date strToDate(String user_time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The ParsePosition overload returns null instead of throwing when nothing matches, and it
        // ignores any text after a valid date.
        return formatter.parse(user_time, new ParsePosition(0));
    }

    /**
     * 将日期转为字符串
     */
    public static String dateToStr(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = formatter.format(date);
        return str;
    }

    /**
     * 将str时间格式化为dateFormatStr格式
     */
    public static String dateStrFormat(String str, String dateFormatStr) {

        if (TextUtils.isEmpty(str))
            return "";

        // str must be in yyyy-MM-dd HH:mm:ss form, because strToDate's result goes to format
        // without a null check.
        Date date = strToDate(str);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatStr);
        String strTime = formatter.format(date);
        return strTime;
    }

    /**
     * 获取去除年份的时间
     *
     * @param createdDatetime
     */
    public static String getDateRemoveYearStr(Date createdDatetime) {

        // Same pattern as DateFormatWithoutYear.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

        return sdf.format(createdDatetime);
    }

    /**
     * 获取更新 进销存时 时间
     */
    public static String getStockFlowCurrentDateStr() {
        // Each returned time is strictly later than the one before it, at second resolution. Three
        // calls within the second 10:00:00 yield 10:00:00, 10:00:01 and 10:00:02, and the value
        // keeps running ahead until the clock passes it.
        String stockFlowCurrentDateStr = "";

        if (!TextUtils.isEmpty(lastCurrentDateStr)) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Plain string comparison orders these values correctly, because the fixed-width
            // yyyy-MM-dd HH:mm:ss pattern sorts in time order.
            int compareTo = lastCurrentDateStr.compareTo(getCurrentDateStr());
            if (compareTo >= 0) {
                Date one = null;
                try {
                    one = df.parse(lastCurrentDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(one);

                // 时间 + 1秒
                cal.add(Calendar.SECOND, 1);
                stockFlowCurrentDateStr = df.format(cal.getTime());

                lastCurrentDateStr = stockFlowCurrentDateStr;
                return stockFlowCurrentDateStr;
            }
        }

        // 获取当前时间 作为进销存更新的时间
        stockFlowCurrentDateStr = getCurrentDateStr();
        lastCurrentDateStr = stockFlowCurrentDateStr;
        return lastCurrentDateStr;

    }


    /**
     * The all-dates label replaces the negative button text only when a cancel callback is given,
     * because datePicker installs that button only then.
     */
    public static void datePickerWithAllDate(Context context, final TextView textView, DatePickerCallBack datePickerCallBack, DatePickerCancelCallBack datePickerCancelCallBack) {
        // 增加全部按钮
        datePicker(context,textView, context.getString(R.string.all_the_date_str), datePickerCallBack, datePickerCancelCallBack);
    }

    /**
     * No cancel callback is passed, so this variant sets no custom negative button and no cancel
     * listener.
     */
    public static void datePicker(Context context, final TextView textView, DatePickerCallBack datePickerCallBack) {
        datePicker(context, textView, context.getString(R.string.cancel), datePickerCallBack, null);
    }

    /**
     * Chains a date dialog into a time dialog and reports yyyy-MM-dd HH:mm:00 only after both are
     * set, so the seconds are always 00.
     */
    public static void datePickerDetail(Context context, final DatePickerCallBack datePickerCallBack, DatePickerCancelCallBack datePickerCancelCallBack) {
        //设置日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        //日期选择回调
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // The picker's month is zero-based, hence the +1 before padding to two digits.
                final String monthNew = String.format("%02d", month + 1);
                final String dayNew = String.format("%02d", day);

                //时间选择回调
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day, hour, minute);
                        String hourStr = String.format("%02d", hour);
                        String minuteStr = String.format("%02d", minute);
                        String dateTime = year + "-" + monthNew + "-" + dayNew + " " + hourStr + ":" + minuteStr + ":00";
                        if (datePickerCallBack != null) {
                            datePickerCallBack.datePickerSelected(dateTime);
                        }

                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        }, year, month, day);

        // The dialog is its own click listener for this button. Its negative-button handling
        // cancels the dialog, which in turn runs the cancel listener below.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), datePickerDialog);

        //取消回调
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (datePickerDialog != null) {
                    datePickerDialog.dismiss();
                }
                if (datePickerCancelCallBack != null) {
                    datePickerCancelCallBack.datePickerCancel();
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * Writes the picked date to textView before notifying the callback, so textView must be
     * non-null. The custom cancel label and listener are installed only when a cancel callback is
     * supplied.
     */
    public static void datePicker(Context context, final TextView textView, String cancel, final DatePickerCallBack datePickerCallBack, final DatePickerCancelCallBack datePickerCancelCallBack) {

        // 设置日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //日期选择回调
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        String dateTime = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);

                        textView.setText(dateTime);

                        if (datePickerCallBack != null) {
                            datePickerCallBack.datePickerSelected(dateTime);
                        }
                    }
                }, year, month, day);

        if (datePickerCancelCallBack != null) {
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    cancel, datePickerDialog);

            //取消回调
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    datePickerCancelCallBack.datePickerCancel();
                }
            });
        }
        datePickerDialog.show();
    }

    /**
     * These are abstract classes rather than interfaces, so callers subclass them anonymously;
     * lambdas cannot target them.
     */
    public static abstract class DatePickerCallBack {
        public abstract void datePickerSelected(String date);
    }

    public static abstract class DatePickerCancelCallBack {
        public abstract void datePickerCancel();
    }
}
