/*
 * Produces a printer test job: the localised test string three times, then the "finish" marker
 * that also ends each label in the label job. Narrow and wide widths are fixed at 40 and 60.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;

import java.util.ArrayList;
import java.util.List;

public class TestPrintJobTemplate extends PrintJobBase {

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        List<String> list = new ArrayList<>();
        String s = getResourceString(R.string.printer_test);

        list.add(s);
        list.add(s);
        list.add(s);

        list.add("finish");
        return list;
    }

    @Override
    public int getNarrowWidth() {
        return 40;
    }

    @Override
    public int getWideWidth() {
        return 60;
    }
}
