/*
 * Prints a short delivery check label: the delivery's show name between two blank lines, then a QR
 * code tag holding the delivery number, ending with a finish entry.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.sorting.StockFlowCheckDelivery;

import java.util.ArrayList;

public class StockFlowCheckPrintJob extends AbstractLabelPrinter {

    private StockFlowCheckDelivery delivery;

    public StockFlowCheckPrintJob(StockFlowCheckDelivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        ArrayList<String> strings = new ArrayList<>();

        strings.add(printer.newlineText);
        strings.add(delivery.getShowName());
        strings.add(printer.newlineText);

        String qrcode = "#QRC{" + delivery.getDeliveryNo() + "}";
        strings.add(qrcode);

        strings.add("finish");

        return strings;
    }
}
