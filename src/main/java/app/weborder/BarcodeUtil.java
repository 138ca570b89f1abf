package app.weborder;

/**
 * Reads codes scanned at the till that are not plain product barcodes. A QR code (anything that
 * is not all digits) may be a scale's discount QR, which names the product and its weight.
 * No discount-QR layout is configured in this build, so every QR code parses as
 * {@link QrCodeType#NOT_DISCOUNT_QR} and the callers go on with their normal barcode lookup.
 */
public final class BarcodeUtil {

    public enum QrCodeType {
        /** A discount QR that was read completely. */
        SUCCESS,
        /** A code that is not a discount QR. */
        NOT_DISCOUNT_QR,
        /** Empty input. */
        INVALID
    }

    public enum QrCodeSubType {
        NONE,
        /** The discount QR carries a weight. */
        WEIGHT,
        /** The discount QR carries a count. */
        QUANTITY
    }

    public static final class QrCodeResult {
        private final QrCodeType type;
        private final QrCodeSubType subType;
        private final String code;

        public QrCodeResult(QrCodeType type, QrCodeSubType subType, String code) {
            this.type = type;
            this.subType = subType;
            this.code = code;
        }

        public QrCodeType getType() {
            return type;
        }

        /** The same as getType(), under the name the product search reads. */
        public QrCodeType getQrType() {
            return type;
        }

        public QrCodeSubType getSubType() {
            return subType;
        }

        public String getCode() {
            return code;
        }
    }

    private BarcodeUtil() {
    }

    /** Whether code is a QR payload rather than a plain (all-digit) barcode. */
    public static boolean isQrCode(String code) {
        if (code == null) {
            return false;
        }
        String trimmed = code.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            if (!Character.isDigit(trimmed.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static QrCodeResult parse(String code) {
        if (code == null || code.trim().isEmpty()) {
            return new QrCodeResult(QrCodeType.INVALID, QrCodeSubType.NONE, code);
        }
        return new QrCodeResult(QrCodeType.NOT_DISCOUNT_QR, QrCodeSubType.NONE, code.trim());
    }

    public static QrCodeResult parseQrCode(String code) {
        return parse(code);
    }

    /**
     * Handles a code the scale lookup did not find. True when it was a discount QR that has
     * been dealt with (so no "not found" is shown); false otherwise.
     */
    public static boolean handle(String code) {
        return parse(code).getType() == QrCodeType.SUCCESS;
    }
}
