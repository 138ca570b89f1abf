/*
 * Wraps one fixed string as a print job: for any printer it returns a new list holding just that
 * text, unchanged and with no layout.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;

import java.util.ArrayList;
import java.util.List;

public class PlainTextPrintObject extends BasePrintJob {
    private String text;

    public PlainTextPrintObject(String text) {
        this.text = text;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        List<String> str = new ArrayList<>();
        str.add(text);
        return str;
    }
}
