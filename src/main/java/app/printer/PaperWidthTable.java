package app.printer;

import app.common.AppConfig;

/**
 * Characters per line of the receipt paper, and the column splits {@link PrintLayout} uses for
 * rows of three, four and five columns on 58 mm (32 characters) and 80 mm (48) paper.
 * Three columns: where the middle column ends, and the width of the right one. Four columns:
 * where the second ends, then the widths of the third and fourth. Five columns: relative widths
 * of the last four.
 */
public final class PaperWidthTable {

    public static final int[] threeColumnWidths32 = {22, 10};
    public static final int[] threeColumnWidths48 = {34, 14};
    public static final int[] fourColumnWidths32 = {16, 8, 8};
    public static final int[] fourColumnWidths48 = {24, 12, 12};
    public static final int[] fiveColumnWidths32 = {2, 1, 1, 1};
    public static final int[] fiveColumnWidths48 = {3, 1, 1, 1};

    private PaperWidthTable() {
    }

    /** 32 characters a line on 58 mm paper, 48 on any other. */
    public static int getPaperWidth() {
        return "58mm".equals(AppConfig.receiptPaperWidth) ? 32 : 48;
    }
}
