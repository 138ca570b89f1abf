package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * A table's kitchen slip headed by the store's kitchen slip template (client template 2): the
 * move from one table to the other, then the dishes when all are to be printed.
 */
public class TableTicketPrinter extends ProductListPrinter {
    private final SdkRestaurantTable fromTable;
    private final SdkRestaurantTable toTable;
    private final boolean printAll;

    public TableTicketPrinter(Ticket ticket, List<Product> products, long index,
                              SdkRestaurantTable fromTable, SdkRestaurantTable toTable, boolean printAll) {
        super(ticket, products, index);
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.printAll = printAll;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        if (printAll) {
            return super.toPrintStrings(printer);
        }
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        return buildHeaderLines();
    }

    @Override
    protected ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = super.buildHeaderLines();
        if (fromTable != null && toTable != null) {
            lines.addAll(printUtil.emphasizeLines(fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " "
                    + getResourceString(R.string.exchange_table_to) + " " + toTable.getRestaurantAreaName() + "-" + toTable.getName()));
        }
        return lines;
    }
}
