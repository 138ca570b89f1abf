package cn.valririo.www.vo;

import java.io.Serializable;

public class ReceiptPrintContext implements Serializable {
    private boolean nonClientPrinter;
    private Integer printSort;
    private boolean flag;

    public ReceiptPrintContext() {
    }

    public ReceiptPrintContext(Integer printSort, boolean flag) {
        this.printSort = printSort;
        this.flag = flag;
    }

    public boolean isNonClientPrinter() {
        return nonClientPrinter;
    }

    // TODO-VO shouldSortByCategory() static=False e.g. if (printContext.shouldSortByCategory()) {
}
