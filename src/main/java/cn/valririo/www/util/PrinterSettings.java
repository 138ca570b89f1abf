package cn.valririo.www.util;

/**
 * Character classes that decide printed width and input limits.
 */
public final class PrinterSettings {

    private PrinterSettings() {
    }

    /** True for a CJK ideograph (including extension A and compatibility ideographs). */
    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /** True for a character printed two columns wide (see StringUtil.charWidth). */
    public static boolean isWideChar(char c) {
        return StringUtil.charWidth(c) == 2;
    }
}
