/*
 * Returns one fixed line, "ABD" with a newline, as a printer test page, after binding the printer
 * and a new layout helper.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;
import app.printer.PrintLayout;

import java.util.ArrayList;

/**
 * Description 测试打印机
 */
public class TestPrinter extends BasePrintJob {

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        ArrayList<String> lines = new ArrayList<>();
        lines.add("ABD\n");
        return lines;
    }
}
