package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The kitchen slip of all dishes on one slip when the client has set a kitchen template (type 2):
 * the filled template heads the slip instead of the default head.
 */
public class ProductListPrinter extends ProductTicketPrinter {

    public ProductListPrinter(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public ProductListPrinter(Ticket ticket, List<SdkTicketItem> items, long index, boolean flag) {
        super(ticket, items, index, flag);
    }

    @Override
    protected ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = ItemTicketPrinter.templateHeadLines(this, ticket, printer);
        return lines == null ? super.buildHeaderLines() : lines;
    }
}
