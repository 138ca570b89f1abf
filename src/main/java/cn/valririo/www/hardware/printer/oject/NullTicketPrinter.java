/*
 * Print job that yields no lines: toPrintStrings always returns null.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;

import java.util.List;

/**
 * 空打印项
 */
public class NullTicketPrinter extends BasePrintJob {
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        return null;
    }
}
