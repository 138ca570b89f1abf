/*
 * Splits a markdown-label scan into its print time, new amount and trailing text, and reports a
 * status instead of throwing, so a caller can tell an ordinary barcode from a malformed label
 * code.
 */
package app.selling;

import java.math.BigDecimal;

/**
 * The barcode of a markdown label: "ZK", the print time as yyMMddHHmm, the line's new amount in
 * cents (8 digits), then any extra text. Example: ZK2412171530 00001250 is 12.50 printed on
 * 2024-12-17 15:30 (without the space).
 */
final class DiscountBarcode {
    static final String PREFIX = "ZK";
    /**
     * With the two-letter prefix, the time spans index 2 to 12 and the amount spans 12 to 20, so a
     * valid code has at least 20 characters.
     */
    private static final int TIME_END = PREFIX.length() + 10;
    private static final int AMOUNT_END = TIME_END + 8;

    enum Status { SUCCESS, NOT_DISCOUNT_CODE, BAD_FORMAT }

    static final class ParseResult {
        private final Status status;
        private final BigDecimal amount;
        private final String printTime;
        private final String extra;

        ParseResult(Status status, BigDecimal amount, String printTime, String extra) {
            this.status = status;
            this.amount = amount;
            this.printTime = printTime;
            this.extra = extra;
        }

        Status getStatus() {
            return status;
        }

        BigDecimal getAmount() {
            return amount;
        }

        String getPrintTime() {
            return printTime;
        }

        String getExtra() {
            return extra;
        }
    }

    private DiscountBarcode() {
    }

    static boolean isDiscountCode(String code) {
        return code != null && code.startsWith(PREFIX);
    }

    static ParseResult parse(String code) {
        if (!isDiscountCode(code)) {
            return new ParseResult(Status.NOT_DISCOUNT_CODE, null, null, null);
        }
        // The time and amount digits are checked together: a code shorter than 20 characters, or
        // with any non-digit in positions 2 to 19, is BAD_FORMAT.
        if (code.length() < AMOUNT_END || !code.substring(PREFIX.length(), AMOUNT_END).matches("\\d+")) {
            return new ParseResult(Status.BAD_FORMAT, null, null, null);
        }
        String t = code.substring(PREFIX.length(), TIME_END);
        // The year is always read as 20xx, and the fields are only checked to be digits, not as
        // calendar values.
        String printTime = "20" + t.substring(0, 2) + "-" + t.substring(2, 4) + "-" + t.substring(4, 6)
                + " " + t.substring(6, 8) + ":" + t.substring(8, 10);
        BigDecimal amount = new BigDecimal(code.substring(TIME_END, AMOUNT_END)).movePointLeft(2);
        // For example, ZK241217153000001250AB gives the amount 12.50 and the extra text "AB". A
        // code of exactly 20 characters gets an empty extra string, not null.
        return new ParseResult(Status.SUCCESS, amount, printTime, code.substring(AMOUNT_END));
    }
}
