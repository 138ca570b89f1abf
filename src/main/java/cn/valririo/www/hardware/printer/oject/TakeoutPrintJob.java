package cn.valririo.www.hardware.printer.oject;

import java.util.List;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * A take-out order's slip printed from the order in hand (with the refund requests just fetched)
 * rather than the one stored: type 8 is the refund slip.
 */
public class TakeoutPrintJob extends WebOrderTicketPrinter {

    public TakeoutPrintJob(Ticket ticket, ProductOrderAndItems order, List<SdkTicketItem> items, int type) {
        super(ticket, items, type);
        webOrder = order;
    }
}
