package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text in the app's formats, all in the device's time zone.
 *
 * <p>Date-time text is "yyyy-MM-dd HH:mm:ss" and date text "yyyy-MM-dd", so text of one format
 * compares correctly as a string. Parsing accepts date-time text with or without seconds or
 * milliseconds, a 'T' between date and time, '/' between the date parts, or a date alone.
 * Text that does not parse gives 0 millis or null, as each method says.
 */
public final class DateUtil {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    private DateUtil() {
    }

    private static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        return f;
    }

    /** text as a date; null for null, blank or unparseable text. */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().replace('T', ' ').replace('/', '-');
        if (t.isEmpty()) {
            return null;
        }
        int dot = t.indexOf('.');
        if (dot > 0) {
            t = t.substring(0, dot);
        }
        String[] patterns = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE, "yyyyMMddHHmmss", "yyyyMMdd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = fmt(p);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) {
                    return d;
                }
            } catch (RuntimeException ignore) {
                // try the next pattern
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ now

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return fmt(DATE_TIME).format(new Date());
    }

    public static String getDateTimeStr() {
        return now();
    }

    public static String getCurrentDateTime() {
        return now();
    }

    public static String getNowDateTime() {
        return now();
    }

    public static String getCurrentDateTimeStr() {
        return now();
    }

    public static String getOperateDatetime() {
        return now();
    }

    public static String getNowDateString() {
        return now();
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDateStr() {
        return fmt(DATE).format(new Date());
    }

    /** Now as a date. */
    public static Date getDateTime() {
        return new Date();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ formatting

    /** date as "yyyy-MM-dd HH:mm:ss"; null gives "". */
    public static String format(Date date) {
        return date == null ? "" : fmt(DATE_TIME).format(date);
    }

    public static String formatDateTime(Date date) {
        return format(date);
    }

    /** Date-time text re-written as "yyyy-MM-dd HH:mm:ss"; unparseable text comes back as it is, null as "". */
    public static String formatDateTime(String dateTime) {
        Date d = parse(dateTime);
        return d == null ? (dateTime == null ? "" : dateTime) : format(d);
    }

    /** Date-time text in pattern ("MM/dd HH:mm"); unparseable text comes back as it is, null as "". */
    public static String formatDateTime(String dateTime, String pattern) {
        Date d = parse(dateTime);
        return d == null ? (dateTime == null ? "" : dateTime) : fmt(pattern).format(d);
    }

    /** The day of date as "yyyy-MM-dd"; null gives "". */
    public static String formatDate(Date date) {
        return date == null ? "" : fmt(DATE).format(date);
    }

    /** The day of date-time text as "yyyy-MM-dd"; unparseable text gives "". */
    public static String formatDate(String dateTime) {
        return formatDate(parse(dateTime));
    }

    /** millis in pattern. */
    public static String formatDate(long millis, String pattern) {
        return fmt(pattern).format(new Date(millis));
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /** Date-time text shown in pattern, e.g. ("2024-03-01 00:00:00", "yyyy/MM/dd") gives "2024/03/01". */
    public static String formatDateText(String dateTime, String pattern) {
        return formatDateTime(dateTime, pattern);
    }

    /**
     * text read in pattern from and written in pattern to; text that does not match from comes
     * back as it is.
     */
    public static String reformatDateTime(String text, String from, String to) {
        if (text == null) {
            return "";
        }
        try {
            return fmt(to).format(fmt(from).parse(text.trim()));
        } catch (ParseException e) {
            return text;
        }
    }

    public static String convertDateFormat(String text, String from, String to) {
        return reformatDateTime(text, from, to);
    }

    /** A ticket's date-time as stored on logs: "yyyy-MM-dd HH:mm:ss" (see formatDateTime). */
    public static String toTicketDatetime(String ticketDatetime) {
        return formatDateTime(ticketDatetime);
    }

    // ------------------------------------------------------------------ millis

    /** Date-time text as epoch millis; 0 for unparseable text. */
    public static long toMillis(String dateTime) {
        Date d = parse(dateTime);
        return d == null ? 0L : d.getTime();
    }

    public static long getTimeMillis(String dateTime) {
        return toMillis(dateTime);
    }

    public static long parseToMillis(String dateTime) {
        return toMillis(dateTime);
    }

    /** True when millis falls on today (device time zone). */
    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    /** True when both instants fall on the same calendar day. */
    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    // ------------------------------------------------------------------ arithmetic

    /**
     * text (in pattern) moved by amount units of the Calendar field (5 is DAY_OF_MONTH), written in
     * the same pattern. Unparseable text comes back as it is.
     */
    public static String addTime(String text, String pattern, int calendarField, int amount) {
        if (text == null) {
            return null;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(fmt(pattern).parse(text.trim()));
            c.add(calendarField, amount);
            return fmt(pattern).format(c.getTime());
        } catch (ParseException e) {
            return text;
        }
    }

    /** Date-time text days later (negative: earlier), as "yyyy-MM-dd HH:mm:ss"; unparseable text comes back as it is. */
    public static String addDays(String dateTime, int days) {
        Date d = parse(dateTime);
        if (d == null) {
            return dateTime;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c.getTime());
    }

    /**
     * Calendar days from the day of from to the day of to (times are ignored): "2024-03-01 23:00"
     * to "2024-03-02" is 1; negative when to is earlier; a ParseException when either does not parse.
     */
    public static int daysBetween(String from, String to) throws ParseException {
        Date a = parse(from);
        Date b = parse(to);
        if (a == null || b == null) {
            throw new ParseException(a == null ? from : to, 0);
        }
        return (int) Math.round((startOfDay(b) - startOfDay(a)) / 86400000.0);
    }

    private static long startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
