package cn.valririo.www.vo;

import java.io.Serializable;

public class ReceiptPrintContext implements Serializable {
    private boolean nonClientPrinter;

    public boolean isNonClientPrinter() {
        return nonClientPrinter;
    }

    // TODO-VO shouldSortByCategory() static=False e.g. if (printContext.shouldSortByCategory()) {
}
