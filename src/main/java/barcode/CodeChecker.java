package barcode;

/**
 * Barcode text checks for label layout.
 */
public final class CodeChecker {

    private CodeChecker() {
    }

    /**
     * Whether the text is an EAN-13 code (or a UPC-A code, its 12-digit form): all digits, of that
     * length, with a right check digit. Both print 95 modules wide.
     */
    public static boolean isEanBarcode(String code) {
        if (code == null) {
            return false;
        }
        int length = code.length();
        if (length != 13 && length != 12) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < length - 1; i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            // Weights 3 and 1 alternate from the digit just left of the check digit.
            int fromRight = length - 1 - i;
            sum += (c - '0') * (fromRight % 2 == 1 ? 3 : 1);
        }
        char check = code.charAt(length - 1);
        if (check < '0' || check > '9') {
            return false;
        }
        return (10 - sum % 10) % 10 == check - '0';
    }
}
