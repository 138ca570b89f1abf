package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The table-change kitchen slip when the client has set a kitchen template (type 2): the filled
 * template, the move from one table to the other, then the dishes when all are to be printed.
 */
public class TableTicketPrinter extends ProductTicketPrinter {
    private final SdkRestaurantTable fromTable;
    private final SdkRestaurantTable toTable;
    private final boolean printAll;

    public TableTicketPrinter(Ticket ticket, List<Product> products, long index, SdkRestaurantTable fromTable,
                              SdkRestaurantTable toTable, boolean printAll) {
        super(ticket, products, index);
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.printAll = printAll;
    }

    @Override
    protected ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = ItemTicketPrinter.templateHeadLines(this, ticket, printer);
        if (lines == null) {
            lines = super.buildHeaderLines();
        }
        if (fromTable != null && toTable != null) {
            lines.add(fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " " + getResourceString(R.string.exchange_table_to)
                    + " " + toTable.getRestaurantAreaName() + "-" + toTable.getName() + printer.newlineText);
        }
        return lines;
    }

    @Override
    public ArrayList<String> buildItemLines() {
        return printAll ? super.buildItemLines() : new ArrayList<>();
    }
}
