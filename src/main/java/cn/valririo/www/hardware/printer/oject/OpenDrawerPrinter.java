/*
 * Shared singleton job with no printable text, as toPrintStrings returns null; its constructor
 * only sets needOpenDrawer.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;

import java.util.ArrayList;

/**
 * 打开钱箱
 */
public class OpenDrawerPrinter extends BasePrintJob {

    private static final OpenDrawerPrinter INSTANCE = new OpenDrawerPrinter();

    private OpenDrawerPrinter() {
        needOpenDrawer = true;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        return null;
    }

    public static final OpenDrawerPrinter getInstance() {
        return INSTANCE;
    }
}
