package app.printer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tags of advanced print templates, as {@link PrintLayout} writes them after a text:
 * {@code -font<bold,doubleHeight,...>} for the style, {@code -align<center>} /
 * {@code -align<right>} for the alignment, {@code -scalePercent<n>} for a QR code's size,
 * {@code #col{i}} before each column of a row and {@code -#(from,to)#} for a column's dot range.
 * The printer reads rows back with {@link #splitLine(String)}.
 */
public final class AdvancedModeParser {

    private static final Pattern FONT = Pattern.compile("-font<([^>]*)>");
    private static final Pattern ALIGN = Pattern.compile("-#?align<([^>]*)>");
    private static final Pattern SCALE = Pattern.compile("-scalePercent<(\\d+)>");
    private static final Pattern RANGE = Pattern.compile("-#\\(\\d+,\\d+\\)#");
    private static final Pattern COLUMN = Pattern.compile("#col\\{\\d+\\}");

    private final BasePrinter printer;

    public AdvancedModeParser(BasePrinter printer) {
        this.printer = printer;
    }

    /** The text with its style tag; unchanged when the style sets nothing. */
    public static String applyStyle(String content, FontStyle style) {
        if (style == null || !style.hasAnyStyle()) {
            return content;
        }
        List<String> flags = new ArrayList<>(4);
        if (style.isBold()) {
            flags.add("bold");
        }
        if (style.isDoubleHeight()) {
            flags.add("doubleHeight");
        }
        if (style.isDoubleWidth()) {
            flags.add("doubleWidth");
        }
        if (style.isSuperLarge()) {
            flags.add("superLarge");
        }
        return content + "-font<" + String.join(",", flags) + ">";
    }

    /** The text with its alignment tag: 0 left (no tag), 1 centre, 2 right. */
    public static String applyMarkup(String content, int align) {
        if (align == 1) {
            return content + "-align<center>";
        }
        if (align == 2) {
            return content + "-align<right>";
        }
        return content;
    }

    /**
     * The column texts of a row ({@code #col{i}} markers), tags removed, joined by commas; null
     * when the line is not a row.
     */
    public static String extractContent(String line) {
        if (line == null || !COLUMN.matcher(line).find()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String part : COLUMN.split(line)) {
            String value = stripTags(part).trim();
            if (!values.isEmpty() || !value.isEmpty()) {
                values.add(value);
            }
        }
        return String.join(",", values);
    }

    /** The size a QR line asks for, in percent of the largest code; 100 when it asks for none. */
    public int getScalePercent(String line) {
        Matcher m = SCALE.matcher(line == null ? "" : line);
        return m.find() ? Integer.parseInt(m.group(1)) : 100;
    }

    /**
     * The pieces of an advanced line in print order: for a row, each column's text padded to its
     * share of the printer's line (right-aligned when tagged so); otherwise the text without tags.
     */
    public List<String> splitLine(String line) {
        List<String> parts = new ArrayList<>();
        if (line == null) {
            return parts;
        }
        if (!COLUMN.matcher(line).find()) {
            parts.add(stripTags(line));
            return parts;
        }
        List<String> columns = new ArrayList<>();
        for (String part : COLUMN.split(line)) {
            if (!columns.isEmpty() || !part.isEmpty()) {
                columns.add(part);
            }
        }
        int lineWidth = printer == null ? 48 : printer.getMaxLineLength();
        int count = Math.max(1, columns.size());
        for (int i = 0; i < columns.size(); i++) {
            String raw = columns.get(i);
            String text = stripTags(raw).replace("\r", "").replace("\n", "");
            int width = i == count - 1 ? lineWidth - (lineWidth / count) * (count - 1) : lineWidth / count;
            int pad = Math.max(0, width - app.text.StringUtils.displayWidth(text, printer));
            boolean right = raw.contains("-align<right>");
            StringBuilder sb = new StringBuilder();
            if (right) {
                appendSpaces(sb, pad);
                sb.append(text);
            } else {
                sb.append(text);
                appendSpaces(sb, pad);
            }
            parts.add(sb.toString());
        }
        parts.add(printer == null ? "\n" : printer.newlineText);
        return parts;
    }

    private static void appendSpaces(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    private static String stripTags(String text) {
        String out = FONT.matcher(text).replaceAll("");
        out = ALIGN.matcher(out).replaceAll("");
        out = SCALE.matcher(out).replaceAll("");
        return RANGE.matcher(out).replaceAll("");
    }
}
