/*
 * Handles day offsets in the date placeholders of label templates. expandPlaceholders rewrites
 * each #{name+N} or #{name-N} placeholder into a plain #{name} placeholder, placed between a value
 * marker and an offset marker that carries the signed day count; other placeholders are left as
 * they are. expandDateOffsets works on filled text. For each offset marker it takes the text after
 * the nearest earlier value marker, recognises its format from DATE_FORMATS, shifts it by the day
 * count and writes it back in the same format.
 */
package cn.valririo.www.hardware.printer.oject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LabelTemplate {
    /**
     * Matches #{...} with no braces inside; group 1 is the body.
     */
    private static final Pattern placeholderPattern = Pattern.compile("#\\{([^{}]*)\\}");
    private static final Pattern dateOffsetPattern = Pattern.compile("\\[\\[POSPAL_LABEL_DATE_OFFSET:(-?\\d+)\\]\\]");
    /**
     * Formats are tried in this order. The first whose formatted length equals the value's length
     * and that strictly parses the whole value wins.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyy.MM.dd HH:mm:ss",
            "yyyy.MM.dd HH:mm",
            "yyyy.MM.dd",
            "yyyy年MM月dd日 HH:mm:ss",
            "yyyy年MM月dd日 HH:mm",
            "yyyy年MM月dd日",
            "dd-MM-yyyy HH:mm:ss",
            "dd-MM-yyyy HH:mm",
            "dd-MM-yyyy",
            "yy-MM-dd HH:mm",
            "MM-dd HH:mm"
    };

    private static final class DateMatch {
        private final String value;
        private final String format;

        private DateMatch(String value, String format) {
            this.value = value;
            this.format = format;
        }
    }

    public static String expandPlaceholders(String template) {
        if (template == null || template.isEmpty()) {
            return template;
        }
        Matcher matcher = placeholderPattern.matcher(template);
        StringBuffer buffer = new StringBuffer(template.length());
        while (matcher.find()) {
            String tag = matcher.group();
            String token = matcher.group(1);
            // quoteReplacement stops any $ or \ in the built text from being read as a group
            // reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(buildDateToken(tag, token)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /// 将日期占位符转换为打印时可按模板样式解析的临时偏移标记。
    private static String buildDateToken(String tag, String body) {
        String key = body.trim();
        int signIndex;
        int sign;
        // Placeholders with these prefixes contain a hyphen that belongs to the name, so they are
        // never treated as offsets.
        if (key.startsWith("商品标签-") || key.startsWith("会员价-")
                || key.startsWith("会员价小计-")) {
            return tag;
        }
        // A '+' takes precedence; otherwise the first '-' is the sign. The sign needs a name
        // before it and text after it: "保质期+3" gives field "保质期" and offset 3, while "日期-" stays
        // unchanged.
        signIndex = key.indexOf('+');
        sign = 1;
        if (signIndex < 0) {
            signIndex = key.indexOf('-');
            sign = -1;
        }
        if (signIndex <= 0 || signIndex >= key.length() - 1) {
            return tag;
        }
        String field = key.substring(0, signIndex).trim();
        String offsetText = key.substring(signIndex + 1).trim();
        if (field.isEmpty() || offsetText.isEmpty()) {
            return tag;
        }
        try {
            // Offsets that are not numbers or fall outside the int range leave the placeholder as
            // it was.
            int dayOffset = Math.multiplyExact(Integer.parseInt(offsetText), sign);
            return "[[POSPAL_LABEL_DATE_VALUE]]#{" + field + "}[[VALRIRIO_LABEL_DATE_OFFSET:" + dayOffset + "]]";
        } catch (NumberFormatException | ArithmeticException ex) {
            return tag;
        }
    }

    /// 打印前按偏移标记查找前置日期值，并替换为保留原始格式的偏移后日期。
    public static String expandDateOffsets(String template) {
        if (template == null || template.isEmpty()) {
            return template;
        }
        StringBuilder buffer = new StringBuilder(template);
        int position = 0;
        while (position < buffer.length()) {
            // A new matcher is created on each pass because the buffer is edited between passes.
            Matcher offsetMatcher = dateOffsetPattern.matcher(buffer);
            if (!offsetMatcher.find(position)) {
                break;
            }
            int offsetStart = offsetMatcher.start();
            int offsetEnd = offsetMatcher.end();
            int dayOffset = Integer.parseInt(offsetMatcher.group(1));
            int valueStart = buffer.lastIndexOf("[[VALRIRIO_LABEL_DATE_VALUE]]", offsetStart);
            // An offset marker with no earlier value marker is simply removed, and the scan
            // resumes at the same position.
            if (valueStart < 0) {
                buffer.delete(offsetStart, offsetEnd);
                position = offsetStart;
                continue;
            }
            String rawValue = buffer.substring(valueStart + "[[VALRIRIO_LABEL_DATE_VALUE]]".length(), offsetStart);
            DateMatch dateMatch = matchDateFormat(rawValue);
            String shiftedValue;
            if (dateMatch == null) {
                shiftedValue = rawValue;
            } else {
                shiftedValue = shiftDate(dateMatch.value, dateMatch.format, dayOffset);
            }
            // Both markers and the raw value are replaced by the shifted date. A value that
            // matches no format is kept as it was, and only its markers disappear. Scanning
            // resumes after the inserted text.
            buffer.replace(valueStart, offsetEnd, shiftedValue);
            position = valueStart + shiftedValue.length();
        }
        return buffer.toString();
    }

    private static DateMatch matchDateFormat(String value) {
        for (String format : DATE_FORMATS) {
            SimpleDateFormat formatter = createDateFormat(format);
            // Formatting epoch time gives a pattern's fixed width, for example 19 characters for
            // yyyy-MM-dd HH:mm:ss. Patterns of any other length are skipped without parsing.
            if (formatter.format(new Date(0)).length() != value.length()) {
                continue;
            }
            ParsePosition position = new ParsePosition(0);
            Date parsed = formatter.parse(value, position);
            // Requiring the parse to reach the end rejects a value that has trailing text.
            if (parsed != null && position.getIndex() == value.length()) {
                return new DateMatch(value, format);
            }
        }
        return null;
    }

    private static String shiftDate(String value, String pattern, int dayOffset) {
        SimpleDateFormat formatter = createDateFormat(pattern);
        ParsePosition position = new ParsePosition(0);
        Date parsed = formatter.parse(value, position);
        if (parsed == null || position.getIndex() != value.length()) {
            return value;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // Adding to DAY_OF_MONTH rolls over into the next month or year: the 30th of a 31-day
        // month plus 3 days lands on the 2nd of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return formatter.format(calendar.getTime());
    }

    private static SimpleDateFormat createDateFormat(String pattern) {
        // Locale.ROOT keeps the rendering independent of the device locale, and non-lenient
        // parsing rejects values such as month 13.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ROOT);
        formatter.setLenient(false);
        return formatter;
    }
}
