/*
 * Produces a plain receipt test: the localised test string three times, each ending in the
 * printer's newline text, then one extra newline, with no "finish" marker and no layout helper.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;

import java.util.ArrayList;
import java.util.List;

public class TestPrintTemplate extends BasePrintJob {
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        List<String> list = new ArrayList<>();
        String s = getResourceString(R.string.printer_test) + printer.newlineText;

        list.add(s);
        list.add(s);
        list.add(s);

        list.add(printer.newlineText);
        return list;
    }
}
