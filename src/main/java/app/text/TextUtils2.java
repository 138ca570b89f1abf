package app.text;

/** Reads the content out of the tagged lines jobs print. */
public final class TextUtils2 {

    private static final String[] QR_TAGS = {"#QRC{", "#QR{"};

    private TextUtils2() {
    }

    /**
     * The text of a QR code line, {@code #QRC{content}} or {@code #QR{content}} (the content runs
     * to the last closing brace); null when the line carries no QR code.
     */
    public static String extractQrContent(String line) {
        if (line == null) {
            return null;
        }
        for (String tag : QR_TAGS) {
            int start = line.indexOf(tag);
            if (start >= 0) {
                int from = start + tag.length();
                int end = line.lastIndexOf('}');
                return end >= from ? line.substring(from, end) : null;
            }
        }
        return null;
    }

    /** Whether the text is a whole number (an optional sign, then digits). */
    public static boolean isInteger(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int i = text.charAt(0) == '-' || text.charAt(0) == '+' ? 1 : 0;
        if (i == text.length()) {
            return false;
        }
        for (; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
