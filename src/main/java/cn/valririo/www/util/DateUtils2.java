/*
 * Static helpers that convert between date-time text, Date, Calendar and epoch values, mostly with
 * the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone. The class has no fields,
 * and each call creates its own formatter, so calls share no formatter state. Most parse failures
 * are caught and printed, then turned into a fallback: 0, null, the input text or the current
 * moment. The fallback differs from method to method, so callers must check which one they get.
 * The later block parses through DateUtil.parse and formats through fmt and fmtNow with Locale.US.
 * A few methods read ManagerApp string resources, or ClickGuard to decide whether the day comes
 * first.
 */
package cn.valririo.www.util;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valririo.www.app.ManagerApp;

import app.display.AppLogger;


import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every member is static and there is no state, so the class is used without an instance.
 */
public class DateUtils2 {
    /**
     * Parses compact "yyyyMMddHHmmss" text in the default zone and returns epoch milliseconds. Any
     * exception from parsing is caught and printed and 0 is returned, so 0 also signals failure.
     */
    public static long unixTime(String time) {
        long timeStamp = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            java.util.Date date = simpleDateFormat.parse(time);
            timeStamp = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static String getNowDateTime() {
        // Locale.US is passed so the text does not follow the device language; the zone is still
        // the device default.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    /**
     * 2个日期中相差的分钟数
     *
     * @param dateTime1      以分钟为基准
     * @param dateTime2
     * @param ifHasSenconds 为true时日期不含秒，如yyyy-MM-dd HH:mm
     */
    public static int minutesBetween(String dateTime1, String dateTime2, boolean ifHasSenconds) {
        // The flag picks the pattern: true parses "yyyy-MM-dd HH:mm" and false parses "yyyy-MM-dd
        // HH:mm:ss". The two-argument minutesBetween passes false.
        SimpleDateFormat dataFormatter;
        if (ifHasSenconds) {
            dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else {
            dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        long t1;
        long t2;
        try {
            t1 = dataFormatter.parse(dateTime1).getTime();
            t2 = dataFormatter.parse(dateTime2).getTime();
            // Gives dateTime1 minus dateTime2 in whole minutes, truncated toward zero. "2024-03-01
            // 10:05:30" minus "2024-03-01 10:00:00" is 330,000 ms, which gives 5; with the
            // arguments reversed it gives -5.
            return (int) ((t1 - t2) / 1000 / 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is printed and reaches this line, so 0 here looks the same as two equal
        // times.
        return 0;
    }

    public static String getCalendar(Calendar calendar) {
        // Seconds are dropped, not rounded, and the instant is printed in the default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的2个日期中相差的分钟数
     */
    public static int minutesBetween(String date, String date2) {
        // Both strings must carry seconds, because false selects the "yyyy-MM-dd HH:mm:ss"
        // pattern.
        return minutesBetween(date, date2, false);
    }

    /**
     * 进一法得相差的分钟数
     */
    public static int ceilMinutesBetween(Date date, Date date2) {
        // The difference is date minus date2.
        long timeLeft = date.getTime() - date2.getTime();
        int minute = (int) (timeLeft / 1000 / 60);
        // Any leftover beyond whole minutes adds one, so 90,500 ms gives 1 + 1 = 2. For a negative
        // difference the remainder is zero or negative, so -90,500 ms stays at -1.
        if (timeLeft % (1000 * 60) > 0) {
            minute += 1;
        }

        return minute;
    }

    /**
     * Uses the same rounding as ceilMinutesBetween, but by hours: 3,600,001 ms gives 2, exactly
     * 7,200,000 ms gives 2, and negative differences truncate toward zero.
     */
    public static int ceilHoursBetween(Date date, Date date2) {
        long timeLeft = date.getTime() - date2.getTime();
        int hour = (int) (timeLeft / 1000 / 60 / 60);
        if (timeLeft % (1000 * 60 * 60) > 0) {
            hour += 1;
        }

        return hour;
    }

    public static String getCalendarTotal(Calendar calendar) {
        // Only calendar.getTime() is used, so the calendar's own time zone is ignored and the
        // instant prints in the default zone.
        java.text.SimpleDateFormat formatterTotal = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatterTotal.format(calendar.getTime());
    }

    public static String getDateByMs(long time) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示
        // The argument is epoch seconds. It is multiplied by 1000L in long arithmetic, so 90
        // becomes 90,000 ms before formatting and large values do not overflow int.
        String dateTotal = formatterTotal.format(new Date(time * 1000L));
        return dateTotal;
    }

    public static String getNowDateTimeMillis() {
        // The current moment to the millisecond, in the default locale and zone.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    public static String getNowCompactDateTime() {
        // Gives 14 digits, e.g. "20240301100000"; getNowCompactDateTimeStr produces the same text.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyyMMddHHmmss");// 总时间表示

        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    public static String getNowCompactDateTimeStr() {
        // getISODateTime splits this 14-digit value after its eighth character.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatterTotal.format(new Date(System.currentTimeMillis()));
    }

    public static String getDateAfterDayStr(int day) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示


        Calendar c = Calendar.getInstance();
        // Calendar.add keeps the time of day and carries across month and year ends, so 31
        // December plus 1 gives 1 January.
        c.add(Calendar.DAY_OF_MONTH, day);
        String dateTotal = formatterTotal.format(new Date(c.getTimeInMillis()));
        return dateTotal;
    }

    /**
     * 2016-08-01 12:00:00 -> 08-01 12:00
     *
     * @param time :2016-08-01 12:00:00
     * @return
     */
    public static String dateStrFormat(String time) {
        // getDateTime returns null for null or unparseable text, and that null goes straight into
        // format, so the input must parse as "yyyy-MM-dd HH:mm:ss".
        Date date = getDateTime(time);
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * 2017-08-01 12:00:00 -> 17.08.01 12:00
     *
     * @param time :2017-08-01 12:00:00
     * @return 17.08.01 12:00
     */
    public static String dateStrFormatYear(String time) {
        // Same precondition as dateStrFormat. The "yy" pattern prints only the last two digits of
        // the year.
        Date date = getDateTime(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd HH:mm");
        return formatter.format(date);
    }

    /**
     * "2016-03-12 12:00:00"添加"10"天后的日期
     *
     * @param dateTimeStr
     * @param addDayCount
     * @return
     */
    public static String dateTimeAddDays(String dateTimeStr, int addDayCount) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示
        // The calendar starts at the current moment. If parsing fails, the exception is printed
        // and the days are added to now instead of to the given time.
        Calendar c = Calendar.getInstance();
        try {
            Date date = formatterTotal.parse(dateTimeStr);
            c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // c.DAY_OF_MONTH reaches the static constant through the instance. add carries across
        // month ends, so "2016-03-25 12:00:00" plus 10 gives "2016-04-04 12:00:00".
        c.add(c.DAY_OF_MONTH, addDayCount);
        String dateTotal = formatterTotal.format(new Date(c.getTimeInMillis()));
        return dateTotal;
    }

    /**
     * HH:mm,丢掉年月日
     *
     * @param dateTimeStr
     * @return
     */
    public static String timeStrFormat(String dateTimeStr) {
        // Null or empty text returns "" before parsing. Non-empty text that fails to parse still
        // reaches format with a null date.
        if (TextUtils.isEmpty(dateTimeStr)) {
            return "";
        }
        Date date = getDateTime(dateTimeStr);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    /**
     * 获取当前星期,周一为1,周日为7
     * <p/>
     * 国家域，语言域，判断是否西方的周日为1~7
     *
     * @return
     */
    public static int getCurrentWeekDay() {
        Calendar calendar = Calendar.getInstance();
        int weekDay;
        int w;
        // w is only ever set to 1 or 0, and both values pass the test below, so the decrement runs
        // whatever the locale's first day of week is.
        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            w = 1;
        } else {
            w = 0;
        }


        // DAY_OF_WEEK is Sunday=1 to Saturday=7 in every locale. Subtracting one and turning 0
        // into 7 gives Monday=1 to Sunday=7: Sunday goes 1 to 0 to 7, and Wednesday goes 4 to 3.
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        if (w == 1 || w == 0) {
            weekDay--;
            if (weekDay == 0) {
                weekDay = 7;
            }
        }
        return weekDay;
    }

    /**
     * 字符串转时间对象(sql)
     *
     * @param dateString "yyyy-MM-dd HH:mm:ss.fffffffff"
     * @return
     */
    public static Timestamp getUtilDate(String dateString) {
        // StringUtil screens out null or empty text. Timestamp.valueOf needs "yyyy-[m]m-[d]d
        // hh:mm:ss[.f...]" and throws IllegalArgumentException otherwise; that exception is
        // caught, so the caller gets null.
        if (StringUtil.isNullOrEmpty(dateString)) {
            return null;
        }

        try {
            return Timestamp.valueOf(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获得日期是星期几
     *
     * @param dateTime 2019-05-15 12:12:00
     * @return 周一-周日  1-7
     */
    public static int getWeekNumberOfTime(Date dateTime) {

        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        // Uses the same Sunday-to-7 mapping as getCurrentWeekDay, applied to the given date: a
        // Saturday (7) gives 6 and a Sunday (1) gives 7.
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (w == 0) {
            w = 7;
        }
        return w;
    }

    public static Calendar getCalendar(String dateString) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The calendar already holds the current moment, so text that does not parse leaves it at
        // now rather than returning null.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    public static String getDateTimeStr2(String dateTimeTotal) {

        // DateFormat.parse(String) does not need to consume the whole text, so trailing seconds
        // after the minutes are ignored. The result uses the FLOW_TITLE style of
        // formatDateByStyle, or is null on failure.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        Date date;

        try {
            date = formatter.parse(dateTimeTotal);

            return formatDateByStyle(date, "FLOW_TITLE");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public static Date getDateTime(String dateString) {
        // Serves as the shared "yyyy-MM-dd HH:mm:ss" parser for dateStrFormat, dateStrFormatYear
        // and timeStrFormat. Null text and unparseable text both give null.
        if (dateString == null) {
            return null;
        }
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Year、Month、dayOfMonth
     *
     * @return -> YYYY-MM-DD
     */
    public static String getDate(int year, int month, int dayOfMonth) {
        // The month is printed as given, zero-padded below 10, so it must be 1 to 12 and not
        // Calendar's 0-based MONTH. (2024, 3, 5) gives "2024-03-05", while Calendar.MARCH (2)
        // would give "2024-02-05".
        StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.append(year);
        stringBuilder.append('-');

        if (month < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(month);
        stringBuilder.append('-');

        if (dayOfMonth < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(dayOfMonth);

        return stringBuilder.toString();
    }

    /**
     * 字符串转时间Date
     *
     * @param timeString    "2015-01-01 12:12:12"
     * @param toFormatMode
     * @return
     */
    public static Date getDate(String timeString, String toFormatMode) {
        Date d = null;

        // toFormatMode is the pattern the text is read with. An invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException, which is not caught; a
        // ParseException gives null.
        SimpleDateFormat sdf = new SimpleDateFormat(toFormatMode);
        try {
            d = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * @param hour   24小时格式
     * @param minute 分钟
     * @return "16:02", "09:02"
     */
    public static String getTimeFormat(int hour, int minute) {
        // Pads like getDate(int,int,int): (7, 5) gives "07:05". Values of 10 and above are printed
        // as they are.
        StringBuilder stringBuilder = new StringBuilder(5);

        if (hour < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hour);
        stringBuilder.append(':');

        if (minute < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(minute);

        return stringBuilder.toString();
    }

    /**
     * 转换"2015-01-01"
     *
     * @param date
     * @return
     */
    @Nullable
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        Date date2 = null;
        // Reads a date only, so the result is midnight of that day in the default zone. Null or
        // unparseable text gives null.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date2 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;
    }

    public static String getTextOfMinutes(int minutes) {
        // Negative minutes are clamped to 0.
        int m = Math.max(0, minutes);
        String minuteSign = ManagerApp.getInstance().getString(R.string.minute);

        // Below 60 the result is the number plus the R.string.minute text. Otherwise it is whole
        // hours, the R.string.hours text, then the leftover minutes: 125 gives 2, the hours text,
        // 5, the minute text.
        if (m < 60) {
            return m + minuteSign;
        } else {
            int hours = m / 60;
            int leftMinutes = m % 60;
            return hours + ManagerApp.getInstance().getString(R.string.hours) + leftMinutes + minuteSign;
        }
    }

    /**
     * "yyyy-MM-dd "
     *
     * @param time
     * @return
     */
    public static long getDateMillis(String time) {

        // Returns midnight of the date in epoch milliseconds, or 0 when parsing fails.
        long ret = 0;

        SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd");

        try {
            java.util.Date time_date = format_date.parse(time);

            ret = time_date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Counts whole days from date1 to date2 (date2 minus date1), both read as midnight, and lets a
     * ParseException reach the caller.
     */
    public static int dateDiff(String date1, String date2) throws ParseException {

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();

        cal.setTime(date_format.parse(date1));

        long time1 = cal.getTimeInMillis();

        cal.setTime(date_format.parse(date2));

        long time2 = cal.getTimeInMillis();

        // 1000 * 3600 * 24 = 86,400,000 fits in int, and the division truncates toward zero, so
        // "2024-03-01" to "2024-03-04" gives 3 and the reverse gives -3.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return (int) between_days;
    }

    /**
     * 获取当前时间戳的字符串（精确到毫秒）
     */
    public static String getCurTimeStr() {
        // Gives 17 digits to the millisecond, the same pattern as getNowTimestampIdDateTimeStr.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的相差天数，不足一天按一天计算
     *
     * @param date1  前一个时间
     * @param date2  后一个时间
     * @return
     * @throws ParseException
     */
    public static int dateDiffTime(String date1, String date2) throws ParseException {

        // A ParseException from either string reaches the caller.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        cal.setTime(date_format.parse(date1));

        long time1 = cal.getTimeInMillis();

        cal.setTime(date_format.parse(date2));

        long time2 = cal.getTimeInMillis();

        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        // Any leftover adds a day, so 25 hours gives 1 + 1 = 2 and exactly 48 hours gives 2. A
        // negative difference leaves a remainder of zero or less, so it truncates toward zero
        // instead of rounding.
        long d = (time2 - time1) % (1000 * 3600 * 24);
        if (d > 0) {
            between_days++;
        }

        return (int) between_days;
    }

    /**
     * 今天只显示时间，昨天、前天加前缀，更早的同年显示月日时间，否则显示年月日
     */
    public static String getFriendlyTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date now = new Date();
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        boolean sameYear = false;
        // today is cut to 00:00:00.000 of the current day. Each later branch moves it back one
        // more day and compares again.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // sameYear is read before today is moved, so it compares with the current year.
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            sameYear = true;
        }
        // after() is strict, so a date exactly on a midnight boundary falls to the older label.
        // Times later than now also pass this test and print as a time only.
        if (calendar.after(today)) {
            return new SimpleDateFormat("HH:mm:ss").format(date);
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.after(today)) {
            return "昨天 " + new SimpleDateFormat("HH:mm:ss").format(date);
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.after(today)) {
            return "前天 " + new SimpleDateFormat("HH:mm:ss").format(date);
        }
        // Dates older than two days print "MM-dd HH:mm:ss" when in the same year, and only
        // "yyyy-MM-dd" otherwise.
        return sameYear ? new SimpleDateFormat("MM-dd HH:mm:ss").format(date)
                : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 今天只显示时间，昨天、前天显示文字，更早的同年显示月日，否则显示年月日
     */
    public static String getFriendlyDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date now = new Date();
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        boolean sameYear = false;
        // Uses the same day boundaries as getFriendlyTime. Yesterday and the day before return the
        // label without a time, and older dates drop the time.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            sameYear = true;
        }
        if (calendar.after(today)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.after(today)) {
            return "昨天";
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.after(today)) {
            return "前天";
        }
        return sameYear ? new SimpleDateFormat("MM-dd").format(date) : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getFriendlyDate(String dateTime) {
        // Reads only to the minute with Locale.CHINA, so trailing seconds are ignored. A parse
        // failure gives null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            return getFriendlyDate(formatter.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "11/11 01:02:03"
     *
     * @param time
     * @return
     */
    public static String getTime_slash_MM_ss(String time) {
        // On a parse failure the original text is returned, so the output may not be in the slash
        // form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(time);
            return new SimpleDateFormat("MM/dd HH:mm:ss").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * 比较"yyyy-MM-dd HH:mm:ss"是否前一个小
     * time1小 -> true,反之 false
     */
    public static boolean checkTime(String time1, String time2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = formatter.parse(time1);
            Date date2 = formatter.parse(time2);
            long t1 = date1.getTime();
            long t2 = date2.getTime();
            long ret = t1 - t2;
            // Only a strictly earlier time1 gives true; equal times give false.
            return (ret < 0 ? true : false);

        } catch (ParseException e) {
            e.printStackTrace();
            // When either string fails to parse the method returns true.
            return true;
        }

    }

    /**
     * @param time 数据库传来的时间
     * @return 当前时间和传入时间的相差多少分钟
     */
    public static int getMin(String time) {
        // Null or empty input and parse failures both give 0.
        if (StringUtil.isNullOrEmpty(time)) {
            return 0;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(time);

            long t1 = date.getTime();
            long milli = System.currentTimeMillis();
            long between = milli - t1;

            // Gives now minus time in whole minutes, truncated toward zero; a future time gives a
            // negative count.
            return (int) (between / 1000 / 60);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * @param time "yyyy-MM-dd HH:mm:ss.SSS"格式的时间
     * @return 当前时间和传入时间的相差多少分钟
     */
    public static int getMin_SSS(String time) {
        if (StringUtil.isNullOrEmpty(time)) {
            return 0;
        }

        // Same as getMin, but the ".SSS" part is required and failures are not printed.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date date = formatter.parse(time);

            long t1 = date.getTime();
            long milli = System.currentTimeMillis();
            long between = milli - t1;

            return (int) (between / 1000 / 60);
        } catch (ParseException e) {
            return 0;
        }

    }

    public static String localTime2Utc(String localTime) {
        // Parsing and formatting both use the device's default zone, and a fixed 8 hours is
        // subtracted in between. "2024-03-01 10:00:00" gives "2024-03-01 02:00:00" on any device.
        // A parse failure gives null.
        SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // 北京时间
            Date beijingTime = dataFormatter.parse(localTime);

            AppLogger.logValue("beijingTime ms = ", beijingTime.getTime());
            AppLogger.logValue("beijingTime str = ", dataFormatter.format(beijingTime));

            // 8 * 60 * 60 * 1000 = 28,800,000 ms. No time-zone lookup is made, so the shift does
            // not depend on the device zone.
            beijingTime.setTime(beijingTime.getTime() - 8 * 60 * 60 * 1000);

            AppLogger.logValue("utcTime str = ", dataFormatter.format(beijingTime));

            String utcTime = dataFormatter.format(beijingTime);

            return utcTime;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDateTimeStr(int xiangqian) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Sets DAY_OF_YEAR to today's value minus xiangqian. The lenient Calendar carries values
        // below 1 into the previous year: 3 January with 5 gives -2, which becomes 29 December of
        // the year before. The time of day is kept.
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.set(Calendar.DAY_OF_YEAR, day - xiangqian);
        Date date = calendar.getTime();
        String dateTotal = simpleDateFormat.format(date);
        return dateTotal;
    }

    /**
     * 传入的时间与当前UTC时间是否相差超过12小时
     */
    public static boolean isOutOf12Hour(String time) {
        // time is compared with the current GMT wall-clock text. Both are parsed by minutesBetween
        // in the same default zone, so only the difference between the two texts counts.
        String localUtcTimeStr = DateUtils2.getGmtNowDateTimeStr();
        AppLogger.logValue("localUtcTime = ", localUtcTimeStr);
        int differMinute = Math.abs(DateUtils2.minutesBetween(time, localUtcTimeStr));
        // Minutes are rounded up to hours: 720 gives 12, which is not over 12, and 721 gives 12 +
        // 1 = 13, which is. If parsing fails, minutesBetween returns 0 and the answer is false.
        return ((differMinute / 60) + (differMinute % 60 == 0 ? 0 : 1)) > 12;
    }

    public static String formatDateByStyle(Date date, String type) {
        // A null date gives null before type is looked at.
        if (date == null) {
            return null;
        }

        // Used only by the fallback at the end. Any type not listed, "" included, prints
        // "yyyy-MM-dd HH:mm:ss", and formatDateTime relies on that.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = null;

        // type is matched by exact, case-sensitive equals.
        if (type.equals("SHORT")) {
            // SHORT, MEDIUM and FULL use the default locale's date styles, so their text changes
            // with the device language. The other types use fixed patterns.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            return dateFormat.format(date);
        } else if (type.equals("MEDIUM")) { // 中等级样式 ：年-月-日

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            return dateFormat.format(date); // 2016-12-23

        } else if (type.equals("FULL")) { // 完整样式 ：年-月-日 星期几

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
            return dateFormat.format(date); // 2016-12-23 星期六

        } else if (type.equals("DOT")) { // 如：2017.01.24

            SimpleDateFormat dateTemp = new SimpleDateFormat("yyyy.MM.dd");

            return dateTemp.format(date);

        } else if (type.equals("MD")) {
            // Puts the literal characters 月 and 日 after month and day, e.g. "03月05日".
            sdf = new SimpleDateFormat("MM月dd日");
            return sdf.format(date);
        } else if (type.equals("MDHM")) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(date);
        } else if (type.equals("FLOW_TITLE")) {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return sdf.format(date);// 2016/02/01 12:23
        } else if (type.equals("onlyTime")) {
            sdf = new SimpleDateFormat("HH:mm:ss");
            return sdf.format(date);
        } else if (type.equals("handover")) {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            return sdf.format(date);
        } else if (type.equals("YMD")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        } else if (type.equals("PRIVILEGE")) { // 完整样式 ：年/月/日

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            return dateFormat.format(date); // 2016/12/23

        }

        return formatter.format(date);
    }

    /**
     * 时间字符串转秒
     *
     * @param timeStr
     * @return
     */
    public static long getTimeSeconds(String timeStr) {
        // Null or unparseable text gives 0, which is also the value for the epoch itself.
        if (timeStr == null) {
            return 0;
        }
        SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date today = null;
        try {
            today = dataFormatter.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The division truncates, so milliseconds are dropped.
        return today == null ? 0 : today.getTime() / 1000L;
    }


    public static Time getTime(String timeStr) {
        if (timeStr == null) {
            return null;
        }
        java.util.Date time = null;
        // Only time fields are read, so the parsed Date falls on 1 January 1970 in the default
        // zone, and the java.sql.Time keeps that instant. Null or unparseable input gives null.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            time = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time == null) {
            return null;
        }
        Time sqlTime = new Time(time.getTime());
        return sqlTime;
    }

    public static String getTimStr(Timestamp time) {
        if (time == null) {
            return null;
        }

        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A Timestamp is a Date, so it prints to the second and its nanoseconds are dropped.
            // If formatting throws, Timestamp.toString() is the fallback.
            return format.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time.toString();
    }

    public static String getGmtNowDateTimeStr() {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示格式,Date type ->String type
        // The formatter renders in GMT, so the text is the current UTC wall-clock time whatever
        // the device zone. isOutOf12Hour compares against this value.
        formatterTotal.setTimeZone(TimeZone.getTimeZone("gmt"));// 切换时区
        String dateTotal = formatterTotal.format(new Date());
        return dateTotal;
    }

    public static String getNowMMdd() {
        // The current month and day as four digits, e.g. "0305".
        SimpleDateFormat formatterTotal = new SimpleDateFormat("MMdd");// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    public static String getFirstDayOfMonth(int delay) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when the target month is shorter, and then day 1 is set, so
        // on 2024-03-31 a delay of -1 gives "2024-02-01".
        cal.add(Calendar.MONTH, delay);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(cal.getTime());
    }

    public static String getLastDayOfMonth(int delay) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, delay);
        // add runs first, then the actual month length is applied. On 2024-03-31 with -1, add
        // gives 2024-02-29 and the maximum keeps it; a delay of 0 gives the last day of the
        // current month.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(cal.getTime());

    }

    public static String getLastMonthDate(int months) {
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Uses set(MONTH, month + months) rather than add, so the lenient Calendar keeps the day
        // of month and lets it overflow. On 2024-03-31 with -1 it asks for 31 February, which
        // becomes 2024-03-02.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + months);
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    public static String getTodayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // getShortDateTime and getDateAfterMonths(int) compare against or start from this value.
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getNowDateTimeStr() {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    /**
     * @param dateTimeTotal 传入的时间
     * @return  长度超过10时只保留前10位（日期部分）
     */
    public static String getDateTimeStr(String dateTimeTotal) {
        // Keeps the first 10 characters, which is the "yyyy-MM-dd" part for text in the usual
        // form. Null, empty and shorter strings come back unchanged.
        if (!StringUtil.isNullOrEmpty(dateTimeTotal) && dateTimeTotal.length() > 10) {
            return dateTimeTotal.substring(0, 10);
        }
        return dateTimeTotal;
    }

    /**
     * @param dateTimeTotal 2016-02-02 16:26:45
     * @return 16:26
     */
    public static String getTime2(String dateTimeTotal) {
        // reformatDateTime returns the input unchanged when it is not "yyyy-MM-dd HH:mm:ss".
        return reformatDateTime(dateTimeTotal, "HH:mm");
    }

    public static String getTodayCompactTimestampStr() {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyyMMdd");// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        // Logs the value through AppLogger on every call.
        AppLogger.log("getDateStr2....." + dateTotal);
        return dateTotal;
    }

    public static String getNowTimestampIdDateTimeStr() {
        // Gives the same 17-digit text as getCurTimeStr.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    /**
     * 传入的参数Date 转化为 2015-01-09 12:12:12 格式的String
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {
        // The empty type matches none of the named styles in formatDateByStyle, so its "yyyy-MM-dd
        // HH:mm:ss" fallback applies; a null date gives null.
        return formatDateByStyle(date, "");
    }

    public static String getDateDaysAgo(int delay) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd");// 总时间表示格式
        Calendar c = Calendar.getInstance();
        int xiangqian = delay;
        int d = c.get(Calendar.DAY_OF_YEAR);
        // Uses the same DAY_OF_YEAR subtraction as getDateTimeStr(int), including the carry into
        // the previous year, but prints the date only. A delay of 1 gives yesterday.
        c.set(Calendar.DAY_OF_YEAR, d - xiangqian);
        Date date = c.getTime();
        String dateTotal = formatterTotal.format(date);
        return dateTotal;
    }

    public static String getDateAfterDays(int day) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd");// 年月日
        // 总时间表示
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends, and only the date is printed.
        c.add(Calendar.DAY_OF_MONTH, day);
        String dateTotal = formatterTotal.format(new Date(c.getTimeInMillis()));
        return dateTotal;
    }

    public static String getDateAfterYears(int years) {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // add on YEAR clamps 29 February in a non-leap target year, so 2024-02-29 plus 1 gives
        // 2025-02-28.
        c.add(Calendar.YEAR, years);
        return formatterTotal.format(new Date(c.getTimeInMillis()));
    }

    public static String getYesterdayDate() {
        Calendar c = Calendar.getInstance();
        // On 1 January the day of year becomes 0, which the lenient Calendar turns into 31
        // December of the previous year.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 获得 pregMilis 毫秒之前的日期包含时间
     */
    public static String getDateTimeStrMillis(int pregMilis) {

        // pregMilis is an int, so the span is at most 2,147,483,647 ms, about 24.8 days. It is
        // widened to long in the subtraction.
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 年月日
        // 总时间表示
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis() - pregMilis));

        return dateTotal;
    }

    public static String getDateTimeWeekAgo() {
        SimpleDateFormat formatterTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 604,800,000 ms is 7 × 86,400,000, seven 24-hour spans back from now.
        return formatterTotal.format(new Date(System.currentTimeMillis() - 604800000L));
    }

    /**
     * "2016-08-01 12:00:00" -> "08/01 12:00:00"
     */
    public static String formatShortDate(String date) {
        // Drops the first five characters, "yyyy-", and turns every remaining '-' into '/'. A
        // string shorter than 5 characters throws StringIndexOutOfBoundsException.
        return date.substring(5).replace("-", "/");
    }

    /**
     * 今天的时间只显示"HH:mm"，否则显示"MM-dd HH:mm"
     */
    public static String getShortDateTime(String dateTime) {
        // The text before the first space is compared with today's "yyyy-MM-dd". Both substrings
        // need at least 16 characters: 5 to 16 is "MM-dd HH:mm" and 11 to 16 is "HH:mm".
        if (dateTime.split(" ")[0].compareTo(DateUtils2.getTodayDate()) != 0) {
            return dateTime.substring(5, 16);
        }
        return dateTime.substring(11, 16);
    }

    public static String getShortDateTime(Date date) {
        // date must not be null, because formatDateTime then returns null and getShortDateTime
        // calls split on it.
        return getShortDateTime(formatDateTime(date));
    }

    public static Date getNowDate() {
        long current = System.currentTimeMillis();
        Date date = new Date(current);
        return date;
    }

    public static String getChinesePhoneTimeFormat(int minute) {
        String addition = ManagerApp.getInstance().getString(R.string.minute);
        // 1440 minutes make a day: 2880 gives "2天", 120 gives "2小时", and 90 gives 90 with the
        // R.string.minute text. Zero is a multiple of 1440, so it prints "0天".
        if (minute % 1440 == 0) {
            addition = "天";
            minute = minute / 1440;
        } else if (minute % 60 == 0) {
            addition = "小时";
            minute = minute / 60;
        }
        return minute + addition;
    }

    /**
     * @param epochMilli 1559719151000
     * @return "2019-06-05 15:19:11" 或 "05-06-2019 15:19:11" 格式
     */
    public static String getDateByTimestamp(long epochMilli) {
        // ClickGuard.isDayFirstDateFormat() chooses between "dd-MM-yyyy" and "yyyy-MM-dd" before
        // the time. The instant prints in the default zone.
        SimpleDateFormat formatter = new SimpleDateFormat((ClickGuard.isDayFirstDateFormat() ? "dd-MM-yyyy" : "yyyy-MM-dd") + " HH:mm:ss");// 总时间表示
        return formatter.format(new Date(epochMilli));
    }

    // 如 20190315T144328
    public static String getISODateTime() {
        String str = getNowCompactDateTimeStr(); // 20190315144328

        StringBuilder sb = new StringBuilder();
        // Splits the 14-digit compact text after the eighth character, between date and time, and
        // puts 'T' there.
        sb.append(str.substring(0, 8));
        sb.append("T");
        sb.append(str.substring(8));

        return sb.toString();
    }

    public static String getNowDateTimeByRegion() {
        // Uses the same day-first switch as getDateByTimestamp, applied to the current moment.
        SimpleDateFormat formatterTotal = new SimpleDateFormat(ClickGuard.isDayFirstDateFormat() ? "dd-MM-yyyy HH:mm:ss" : "yyyy-MM-dd HH:mm:ss");
        String dateTotal = formatterTotal.format(new Date(System.currentTimeMillis()));
        return dateTotal;
    }

    public static String getTodayDateByRegion() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ClickGuard.isDayFirstDateFormat() ? "dd-MM-yyyy" : "yyyy-MM-dd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getNowShortDate() {
        // Two-digit year, then month and day, e.g. "240305".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getNowTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 默认格式 yyyy-MM-dd ，
     */
    public static String getWeekStartDateDefault(String content) {
        String dateFormatType ;
            // The pattern is fixed, so content that is not "yyyy-MM-dd" makes getWeekStart throw
            // RuntimeException.
            dateFormatType = ("yyyy-MM-dd");

        return getWeekStart(content, dateFormatType);
    }

    /**
     * 几天之后当前时刻的毫秒数
     */
    public static long getDateFromNowMillis(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        // Adding 0 to hour, minute and second changes nothing, so the result keeps the current
        // time of day. getMidnightMillisAfterDays is the variant that zeroes the clock.
        c.add(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MINUTE, 0);
        c.add(Calendar.SECOND, 0);
        return  c.getTimeInMillis();
    }
    /**
     * @param content String "14-09-1990" 或 "1990-09-14"
     * @param sdfFormat pattern,
     *                  e.g :dd-MM-yyyy 或 yyyy-MM-dd
     * @return string
     */
    public static String getWeekStart(String content, String sdfFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdfFormat);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(content));
            // DAY_OF_WEEK is Sunday=1 whatever the first day of week. A Sunday is moved back to
            // Saturday so the Monday-first step below lands on the Monday before it.
            if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                c.add(Calendar.DATE, -1); //若为星期日，则提前一天
            }
            c.setFirstDayOfWeek(Calendar.MONDAY);//设置星期的第一天从星期一开始
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            // Moves back by the weekday minus Monday (2). Sunday 2024-03-10 becomes Saturday (7),
            // then 2 - 7 = -5 days gives Monday 2024-03-04; a Monday moves by 0.
            c.add(Calendar.DATE, c.getFirstDayOfWeek() - weekday);//增加到本周第一天
        } catch (ParseException e) {
            // Unparseable content is rethrown unchecked instead of being returned as null.
            throw new RuntimeException(e);
        }

        String dateTime = sdf.format(c.getTime()); //返回周的第一天，从星期一开始
        AppLogger.log("week  dateTime =" + dateTime);
        return dateTime;
    }

    // "yyyy-MM-dd" 往后推days天
    public static String getDateAfterDays2(String date, int days) {
        // Returns null when date does not parse, unlike addDaysToDateString, which returns the
        // input.
        return addByField(date, "yyyy-MM-dd", Calendar.DAY_OF_MONTH, days);
    }

    // "yyyy-MM-dd" 往后推months个月
    /** Today's date moved by months (negative: back), as yyyy-MM-dd. */
    public static String getDateAfterMonths(int months) {
        // getTodayDate supplies text in the same "yyyy-MM-dd" pattern that addByField reads back.
        return getDateAfterMonths(getTodayDate(), months);
    }

    public static String getDateAfterMonths(String date, int months) {
        // Calendar.add on MONTH clamps the day to the target month's length, so "2024-01-31" plus
        // 1 gives "2024-02-29". Unparseable text gives null.
        return addByField(date, "yyyy-MM-dd", Calendar.MONTH, months);
    }

    /**
     * @return 获取当前时间的字符串（精确到毫秒）
     */
    public static String getMillsCurrentTimesStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * @param jsonStr 格式：  "2017-07-04 10:27:12.000" 或 "2017-07-04 10:27:12"
     * @return 格式：	2017-07-04 10:27:12，无法解析时原样返回
     */
    public static String save3PointMillisecond(String jsonStr) {
        Date date;
        try {
            // Tries the millisecond pattern first. Text without ".SSS" fails there and is parsed
            // again without it; either way the output is printed to the second.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(jsonStr);
        } catch (ParseException e) {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonStr);
            } catch (ParseException e1) {
                e1.printStackTrace();
                date = null;
            }
        }

        return date != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) : jsonStr;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS" -> "yyyy-MM-dd HH:mm"，无法解析时原样返回
     */
    public static String trimToMinute(String dateTime) {
        // Only text with the ".SSS" part parses. Plain "yyyy-MM-dd HH:mm:ss" fails and is returned
        // unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date date = format.parse(dateTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    public static String reformatDateTime(String dateTime, String newFormat) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 总时间表示格式
        try {
            // Reads "yyyy-MM-dd HH:mm:ss" and prints in newFormat. On a ParseException the input
            // comes back unchanged.
            Date date = format.parse(dateTime);
            SimpleDateFormat sdf = new SimpleDateFormat(newFormat);

            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    public static boolean isToday(String date) {
        // Null, or text shorter than 10 characters, is never today.
        if (date == null || date.length() < 10) {
            return false;
        }
        String today = formatDateByStyle(new Date(), "YMD");
        // Only the first 10 characters are compared with today's "yyyy-MM-dd", so "2024-03-01
        // 10:00:00" counts when today is 1 March 2024.
        if (TextUtils.equals(today, date.substring(0, 10))) {
            return true;
        }
        return false;
    }

    public static boolean isTodayDate(String date) {
        // Needs an exact match with today's "yyyy-MM-dd", so a value with a time part gives false;
        // date must not be null.
        return date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * @param date "2019-01-24"
     * @param field
     * @param amount
     * @return  by field add +amount from date, e.g. +12 Month, +2 day
     */
    public static String addByField(String date, String stringFormat, int field, int amount){// "2019-01-24"
        try {
            String newStr = null;
            // stringFormat is used both to read date and to print the result, so the output keeps
            // the input's shape. Calendar.add clamps month ends, and parse failures give null.
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat format = new SimpleDateFormat(stringFormat);
            calendar.setTime(format.parse(date));
            calendar.add(field, amount);
            newStr = format.format(calendar.getTime());
            return newStr;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves an epoch-millis instant by amount of field in the default zone. Calendar.MONTH with 1
     * from 31 January gives the last day of February at the same time of day.
     */
    public static long addByField(long millis, int field, int amount) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(millis));
        calendar.add(field, amount);
        return calendar.getTime().getTime();
    }

    static String formatUtcMillis(long millis) {
        // Prints to the millisecond in UTC with Locale.US, independent of the device zone;
        // getUtcNowDateTimeMillis passes the current time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String getUtcNowDateTimeMillis() {
        return formatUtcMillis(System.currentTimeMillis());
    }

    public static String formatUtcDateTime(long millis) {
        // Prints in UTC to the second, with no fraction.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static boolean validDatetime(String datetime) {
        String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_DATE);
        // Non-lenient parsing rejects out-of-range fields, such as "2024-02-30 10:00:00" or hour
        // 25, which a lenient format would roll forward.
        df.setLenient(false);
        try {
            df.parse(datetime);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getYearMonthDayStr(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getFullYearMonthDayStr(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * @param dateTimeStr 传入农历日期，如 "2017年五月十六"
     * @return 返回 "2017-05-16"
     */
    public static String getDateTimeFormatChange(String dateTimeStr) {
        // The leap-month marker 闰 is removed first so the fixed positions below line up with
        // ordinary text.
        dateTimeStr = dateTimeStr.replace("闰", "");
        StringBuilder stringBuilder = new StringBuilder(10);

        // The fixed positions expect "yyyy年", a one-character month, then "月". In "2017年五月十六",
        // index 5 is 五, index 7 is 十 and index 8 is 六.
        stringBuilder.append(dateTimeStr.substring(0, 4));
        stringBuilder.append('-');

        String temp;

        temp = dateTimeStr.substring(5, 6);


        // 正 maps to 01, 冬 to 11 and 腊 to 12; the other characters map to their number.
        switch (temp){
            case "二":
                stringBuilder.append("02");
                break;
            case "三":
                stringBuilder.append("03");
                break;
            case "四":
                stringBuilder.append("04");
                break;
            case "五":
                stringBuilder.append("05");
                break;
            case "六":
                stringBuilder.append("06");
                break;
            case "七":
                stringBuilder.append("07");
                break;
            case "八":
                stringBuilder.append("08");
                break;
            case "九":
                stringBuilder.append("09");
                break;
            case "正":
                stringBuilder.append("01");
                break;
            case "十":
                stringBuilder.append("10");
                break;
            case "冬":
                stringBuilder.append("11");
                break;
            case "腊":
                stringBuilder.append("12");
                break;
        }

        stringBuilder.append('-');

        int dateData = 0;

        // Reads the tens character: 十 gives 10 and 廿 gives 20. 二 and 三 give only 10 and 20 because
        // in 二十 and 三十 the following 十 adds the other 10. Any other character, such as 初, leaves
        // 0.
        temp = dateTimeStr.substring(7, 8);
        switch (temp){
            case "十":
                dateData = 10;
                break;
            case "廿":
                dateData = 20;
                break;
            case "二":
                dateData = 10;
                break;
            case "三":
                dateData = 20;
                break;
        }

        // The rest of the text gives the units: 十 adds 10, and anything unlisted, 一 included, adds
        // 1. So 十六 = 10 + 6 = 16, 初五 = 0 + 5 = 5, 二十 = 10 + 10 = 20 and 廿三 = 20 + 3 = 23.
        temp = dateTimeStr.substring(8);
        switch (temp){
            case "二":
                dateData += 2;
                break;
            case "三":
                dateData += 3;
                break;
            case "四":
                dateData += 4;
                break;
            case "五":
                dateData += 5;
                break;
            case "六":
                dateData += 6;
                break;
            case "七":
                dateData += 7;
                break;
            case "八":
                dateData += 8;
                break;
            case "九":
                dateData += 9;
                break;
            case "十":
                dateData += 10;
                break;
            case "一":
            default:
                dateData += 1;
                break;
        }

        // pad2 makes single-digit days two characters wide, so 5 becomes "05".
        stringBuilder.append(pad2(dateData));
        return stringBuilder.toString();
    }

    // ------------------------------------------------------------------ added with the util pass
    // Date-time text is "yyyy-MM-dd HH:mm:ss", date text "yyyy-MM-dd", compact text "yyyyMMdd" /
    // "yyyyMMddHHmmss", all in the device's time zone. Parsing is DateUtil.parse: it accepts
    // these forms, a 'T' or '/' and fractions of a second, and gives null for anything else.

    private static String fmtNow(String pattern) {
        // Locale.US is passed to the formatter; the zone is still the device default.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static String fmt(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return fmtNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * nowDateTime, getCurrentDateTime and getNowDateTimeForCompare return exactly the value of
     * now().
     */
    public static String nowDateTime() {
        return now();
    }

    public static String getCurrentDateTime() {
        return now();
    }

    public static String getNowDateTimeForCompare() {
        return now();
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return fmtNow("yyyy-MM-dd");
    }

    public static String getDateStr() {
        return getCurrentDate();
    }

    /** Today as "yyyyMMdd". */
    public static String getCompactDate() {
        return fmtNow("yyyyMMdd");
    }

    public static String getTodayCompactDate() {
        return getCompactDate();
    }

    /** Now as "yyyyMMddHHmmss". */
    public static String getCompactDateTime() {
        return fmtNow("yyyyMMddHHmmss");
    }

    /** Now as "yyyyMMddHHmmssSSS": a number for a printed slip. */
    public static String getNowTimestampId() {
        return fmtNow("yyyyMMddHHmmssSSS");
    }

    /** Date-time text as a date; null for null, blank or unparseable text. */
    public static Date parseDateTime(String dateTime) {
        // Delegates entirely to DateUtil.parse.
        return DateUtil.parse(dateTime);
    }

    /** "yyyy-MM-dd HH:mm:ss" text as a calendar; now for unparseable text. */
    public static Calendar parseCalendar(String dateTime) {
        // Starts at the current moment and is overwritten only when DateUtil.parse returns a date,
        // so a null result leaves now.
        Calendar c = Calendar.getInstance();
        Date d = DateUtil.parse(dateTime);
        if (d != null) {
            c.setTime(d);
        }
        return c;
    }

    /** The day of calendar as "yyyy-MM-dd". */
    public static String formatDate(Calendar calendar) {
        return fmt(calendar.getTime(), "yyyy-MM-dd");
    }

    public static String formatCalendarDate(Calendar calendar) {
        return formatDate(calendar);
    }

    /** millis as "yyyy-MM-dd HH:mm:ss". */
    public static String formatEpochMillisDateTime(long millis) {
        // The instant prints in the device's default zone.
        return fmt(new Date(millis), "yyyy-MM-dd HH:mm:ss");
    }

    /** The date part of date-time text: "2024-03-01 10:00:00" gives "2024-03-01"; null gives "". */
    public static String getDatePart(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        // Whitespace is trimmed before the length test, so " 2024-03-01 " gives "2024-03-01".
        String t = dateTime.trim();
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    /** (2024, 3, 5) gives "2024-03-05"; month is 1 to 12. */
    public static String buildDateString(int year, int month, int day) {
        // Delegates to getDate(int,int,int), which pads month and day.
        return getDate(year, month, day);
    }

    /** "a" is strictly earlier than "b"; false when either does not parse. */
    public static boolean isBeforeDateTime(String a, String b) {
        Date da = DateUtil.parse(a);
        Date db = DateUtil.parse(b);
        // before() is strict, so equal instants give false.
        return da != null && db != null && da.before(db);
    }

    /** Now moved by days (negative: back), as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateTimeAfterDays(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add keeps the time of day and carries across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, days);
        return fmt(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Midnight (00:00:00.000) of the day days from today, in epoch millis. */
    public static long getMidnightMillisAfterDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The sets run after add, so the day is chosen first and then its clock is zeroed. Days 0
        // gives the start of today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "yyyy-MM-dd" text moved by days; unparseable text comes back as it is. */
    public static String addDaysToDateString(String date, int days) {
        return addToDate(date, Calendar.DAY_OF_MONTH, days);
    }

    /** "yyyy-MM-dd" text moved by months (31 March minus one month is 29 February in a leap year). */
    public static String addMonthsToDateString(String date, int months) {
        return addToDate(date, Calendar.MONTH, months);
    }

    private static String addToDate(String date, int field, int amount) {
        // addDaysToDateString and addMonthsToDateString both use this helper. A null from
        // DateUtil.parse returns the input unchanged.
        Date d = DateUtil.parse(date);
        if (d == null) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(field, amount);
        // The pattern is date-only, so any time part in the input is dropped from the result.
        return fmt(c.getTime(), "yyyy-MM-dd");
    }

    /** Date-time text as epoch seconds; 0 when it does not parse. */
    public static long parseDateTimeToEpochSeconds(String dateTime) {
        Date d = DateUtil.parse(dateTime);
        // The division truncates, so the millisecond part is dropped.
        return d == null ? 0L : d.getTime() / 1000L;
    }

    /** Compact ("yyyyMMddHHmmss", "yyyyMMdd") or plain date-time text as epoch millis; 0 when it does not parse. */
    public static long parseCompactDateTime(String text) {
        Date d = DateUtil.parse(text);
        // Returns milliseconds, not seconds, unlike parseDateTimeToEpochSeconds.
        return d == null ? 0L : d.getTime();
    }

    /** Whole minutes from dateTime to now; 0 when it does not parse. */
    public static int minutesSinceDateTime(String dateTime) {
        Date d = DateUtil.parse(dateTime);
        if (d == null) {
            return 0;
        }
        // 60,000 ms per minute, truncated toward zero: 59 seconds ago gives 0, and a future time
        // gives a negative count.
        return (int) ((System.currentTimeMillis() - d.getTime()) / 60000L);
    }

    /** Whole minutes from "from" to "to" ("to" minus "from"; negative when to is earlier); 0 when either does not parse. */
    public static int minutesBetweenDateTimes(String to, String from) {
        Date a = DateUtil.parse(to);
        Date b = DateUtil.parse(from);
        if (a == null || b == null) {
            return 0;
        }
        // Truncates toward zero: 90 seconds apart gives 1, or -1 when to is earlier.
        return (int) ((a.getTime() - b.getTime()) / 60000L);
    }

    /** Days from begin to end, any part of a day counting as a whole one; a date that does not parse throws. */
    public static int daysBetweenDateTimesCeil(String begin, String end) throws ParseException {
        Date a = DateUtil.parse(begin);
        Date b = DateUtil.parse(end);
        if (a == null || b == null) {
            // The ParseException reports offset 0 and names the first string that failed, begin
            // checked before end.
            throw new ParseException("not a date time: " + (a == null ? begin : end), 0);
        }
        long ms = b.getTime() - a.getTime();
        // 86,400,000 ms per day. Math.ceil rounds toward positive infinity, so 25 hours gives
        // ceil(1.04...) = 2, -25 hours gives -1 and 0 gives 0.
        return (int) Math.ceil(ms / 86400000.0);
    }

    /** A duration in minutes as text ("2 hours 5 minutes" in the app's language). */
    public static String formatDurationText(int minutes) {
        // Delegates to getTextOfMinutes, which clamps negatives to 0 and reads the unit words from
        // app resources.
        return getTextOfMinutes(minutes);
    }

    /**
     * Date-time text of the server (UTC with a 'T' and 'Z', or with milliseconds) as local
     * "yyyy-MM-dd HH:mm:ss". "2024-03-01T02:00:00.123Z" gives "2024-03-01 10:00:00" at UTC+8;
     * "2024-03-01 10:00:00.5" gives "2024-03-01 10:00:00". Unparseable text comes back as it is.
     */
    public static String normalizeDateTimeMillis(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String t = dateTime.trim();
        // Only text ending in 'Z' takes the UTC branch; other text is read by DateUtil.parse in
        // the default zone.
        if (t.endsWith("Z")) {
            // Drops the 'Z', turns 'T' into a space and cuts any fraction at the first '.', so
            // "2024-03-01T02:00:00.123Z" becomes "2024-03-01 02:00:00" before parsing.
            String body = t.substring(0, t.length() - 1).replace('T', ' ');
            int dot = body.indexOf('.');
            if (dot > 0) {
                body = body.substring(0, dot);
            }
            try {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // The parser is set to UTC while fmt prints in the default zone; that difference
                // makes the shift to local time.
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return fmt(utc.parse(body), "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                return dateTime;
            }
        }
        Date d = DateUtil.parse(t);
        // Other text is printed again to the second, or returned unchanged when DateUtil.parse
        // gives null.
        return d == null ? dateTime : fmt(d, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A lunar date written in Chinese ("1990年三月初五", "腊月廿三", with 正 for month 1, 冬 for 11 and
     * 腊 for 12) as "yyyy-MM-dd"; a missing year gives "0000". Text already in digits ("1990-3-5")
     * is zero-padded. Unreadable text comes back as it is.
     */
    public static String convertChineseMonthString(String lunar) {
        if (lunar == null) {
            return "";
        }
        String t = lunar.trim();
        // Matches the digit form: an optional four-digit year, non-digits, then month and day
        // numbers split by non-digits. "1990-3-5" gives "1990-03-05", and "5月3日" has no year and
        // gives "0000-05-03".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{4})?\\D*?(\\d{1,2})\\D+(\\d{1,2})\\D*$").matcher(t);
        if (m.matches()) {
            String year = m.group(1) == null ? "0000" : m.group(1);
            return year + "-" + pad2(Integer.parseInt(m.group(2))) + "-" + pad2(Integer.parseInt(m.group(3)));
        }
        String year = "0000";
        // A leading four-digit year is taken and cut off; otherwise the year stays "0000".
        java.util.regex.Matcher ym = java.util.regex.Pattern.compile("^(\\d{4})").matcher(t);
        if (ym.find()) {
            year = ym.group(1);
            t = t.substring(4);
        }
        // 年 and the leap marker 闰 are removed, leaving only month, 月 and day.
        t = t.replace("年", "").replace("闰", "");
        int monthEnd = t.indexOf('月');
        // With no 月, or 月 at the very start, there is no month text, so the input is returned
        // unchanged.
        if (monthEnd <= 0) {
            return lunar;
        }
        String monthText = t.substring(0, monthEnd);
        String dayText = t.substring(monthEnd + 1).replace("日", "");
        int month;
        // 正, 冬, 腊 and its traditional form 臘 are special names. Any other month text goes through
        // chineseNumber, so 十一 gives 11.
        switch (monthText) {
            case "正":
                month = 1;
                break;
            case "冬":
                month = 11;
                break;
            case "腊":
            case "臘":
                month = 12;
                break;
            default:
                month = chineseNumber(monthText);
        }
        // 初 is dropped, 廿 becomes 二十 and 卅 becomes 三十, so 初五 is 5 and 廿三 is read as 二十三, which is
        // 23.
        int day = chineseNumber(dayText.replace("初", "").replace("廿", "二十").replace("卅", "三十"));
        // An out-of-range month or day, including -1 from chineseNumber, returns the input
        // unchanged; days stop at 30.
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return lunar;
        }
        return year + "-" + pad2(month) + "-" + pad2(day);
    }

    private static String pad2(int n) {
        // Zero-pads to two digits: 5 gives "05" and 12 stays "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** 一 to 三十 (also digits) as a number; -1 when unreadable. */
    private static int chineseNumber(String s) {
        // Null or empty text is unreadable and gives -1.
        if (s == null || s.isEmpty()) {
            return -1;
        }
        // All-digit text is read directly, so "15" gives 15.
        if (s.matches("\\d+")) {
            return Integer.parseInt(s);
        }
        // A character's position in this string is its value, so indexOf gives 0 for 〇 and 9 for
        // 九, or -1 for any other character.
        String digits = "〇一二三四五六七八九";
        int ten = s.indexOf('十');
        if (ten < 0) {
            // Without 十 only a single character is accepted.
            return s.length() == 1 ? digits.indexOf(s.charAt(0)) : -1;
        }
        // 十 at the front means one ten, and 十 at the end means no units: 十五 = 1*10 + 5 = 15, 二十 =
        // 2*10 + 0 = 20, 二十三 = 2*10 + 3 = 23.
        int high = ten == 0 ? 1 : digits.indexOf(s.charAt(0));
        int low = ten == s.length() - 1 ? 0 : digits.indexOf(s.charAt(ten + 1));
        if (high < 0 || low < 0) {
            return -1;
        }
        return high * 10 + low;
    }

    /**
     * A datetime from a sync notice as "yyyy-MM-dd HH:mm:ss" in local time. Takes that form
     * itself, ISO 8601 ("2024-05-01T08:30:00", with or without milliseconds and a zone such as
     * "Z" or "+08:00"), "yyyy/MM/dd HH:mm:ss", or epoch milliseconds. Null or blank stays null;
     * text in no known form is returned trimmed, as it came.
     */
    @Nullable
    public static String normalizeDatetime(@Nullable String value) {
        // Null or blank input gives null.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        // One pair of surrounding double quotes is removed and the inside trimmed again, so a
        // quoted "2024-05-01" is read as 2024-05-01.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1).trim();
        }
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // 10 to 13 digits are taken as epoch time. Exactly 10 digits are seconds and are
        // multiplied by 1000; 11 to 13 digits are used as milliseconds.
        if (text.matches("\\d{10,13}")) {
            long time = Long.parseLong(text);
            if (text.length() == 10) {
                time *= 1000L;
            }
            // The instant prints in the device's default zone.
            return out.format(new Date(time));
        }
        // XXX accepts "Z" as well as offsets such as "+08:00". Patterns without a zone read the
        // text in the default zone.
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
                "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
        };
        for (String pattern : patterns) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields instead of rolling them forward.
            in.setLenient(false);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date date = in.parse(text, position);
            // parse(String, ParsePosition) returns null instead of throwing. The index check
            // requires the whole text to be consumed, so "yyyy-MM-dd" cannot match only the first
            // 10 characters of a longer string.
            if (date != null && position.getIndex() == text.length()) {
                return out.format(date);
            }
        }
        // When no pattern matches, the trimmed text, with any quotes removed, is returned.
        return text;
    }
}
