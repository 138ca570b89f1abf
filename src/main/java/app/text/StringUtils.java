package app.text;

import app.printer.BasePrinter;

/** Text measures for receipt printers: how many columns text takes, and leading indents. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when the text holds something other than white space. */
    public static boolean hasText(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The columns the text takes on a receipt printer: two for each CJK or full-width character,
     * one for any other. The printer is the one the text is laid out for (null: any).
     */
    public static int displayWidth(String text, BasePrinter printer) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += CjkChecker.isCjk(text.charAt(i)) ? 2 : 1;
        }
        return width;
    }

    /** The columns the text takes, twice as many when printed double width. */
    public static int styledWidth(String text, boolean doubleWidth, BasePrinter printer) {
        int width = displayWidth(text, printer);
        return doubleWidth ? width * 2 : width;
    }

    /** The number of spaces the text starts with. */
    public static int getIndent(String text) {
        if (text == null) {
            return 0;
        }
        int indent = 0;
        while (indent < text.length() && text.charAt(indent) == ' ') {
            indent++;
        }
        return indent;
    }
}
