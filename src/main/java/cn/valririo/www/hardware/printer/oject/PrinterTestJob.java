/*
 * Produces a short test print for any printer. It takes indent, top margin and header-skip from
 * either the label or the receipt configuration, depending on the printer, and takes paper
 * dimensions from resource defaults.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.printer.BasePrinter;
import app.printer.LabelPricePrinter;

import java.util.ArrayList;
import java.util.List;

public class PrinterTestJob extends PrintJobBase {
    /// 判断当前测试打印使用标签纸配置还是普通小票配置。
    private boolean isLabelPrinter() {
        // printer is set only inside toPrintStrings, so before that call the receipt settings are
        // used.
        return printer != null && printer.asPrinter() instanceof LabelPricePrinter;
    }

    @Override
    public boolean isSkipHeader() {
        return isLabelPrinter() ? AppConfig.labelSkipHeader : AppConfig.receiptSkipHeader;
    }

    @Override
    public int getIndent() {
        return isLabelPrinter() ? AppConfig.labelIndent : AppConfig.receiptIndent;
    }

    @Override
    public int getTopMargin() {
        return isLabelPrinter() ? AppConfig.labelTopMargin : AppConfig.receiptTopMargin;
    }

    /**
     * The dimensions come from integer resources rather than from saved settings.
     */
    @Override
    public int getHeaderWidth() {
        return AppConfig.context.getResources().getInteger(R.integer.default_label_gap);
    }

    @Override
    public int getNarrowWidth() {
        return AppConfig.context.getResources().getInteger(R.integer.default_label_height);
    }

    @Override
    public int getWideWidth() {
        return AppConfig.context.getResources().getInteger(R.integer.default_label_width);
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        List<String> datas = new ArrayList<String>();

        String printer_test = getResourceString(R.string.printer_test);
        datas.add(printer_test);

        datas.add(printer_test);

        datas.add(printer_test);
        datas.add("finish");

        return datas;
    }

}
