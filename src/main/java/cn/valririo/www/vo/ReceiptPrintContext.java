/*
 * Bundles a receipt's print sort setting with a non-client-printer flag. It turns the sort setting
 * into a yes or no answer on grouping by category.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ReceiptPrintContext implements Serializable {
    private Integer printSort;
    private boolean nonClientPrinter;

    public ReceiptPrintContext(Integer printSort, boolean nonClientPrinter) {
        this.printSort = printSort;
        this.nonClientPrinter = nonClientPrinter;
    }

    public boolean isNonClientPrinter() {
        return nonClientPrinter;
    }

    /**
     * Items are printed grouped by category when the print sort is 1.
     */
    public boolean shouldSortByCategory() {
        // A null sort, or any value other than 1 such as 0 or 2, gives false.
        return printSort != null && printSort.intValue() == 1;
    }

    public ReceiptPrintContext() {
    }
}
