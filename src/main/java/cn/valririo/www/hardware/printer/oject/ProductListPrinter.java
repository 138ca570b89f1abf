package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * A kitchen slip with all of the sale's dishes, headed by the store's kitchen slip template
 * (client template 2) with the sale's fields filled in.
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
        return ItemTicketPrinter.templateHead(this, ticket);
    }
}
