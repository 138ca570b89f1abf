package cn.valririo.www.hardware.printer.oject;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/**
 * The table slip of a hung order: the receipt of its ticket (flagged as a hang receipt) with the
 * products on the table, printed by the receipt printers and the table printers.
 */
public class PrintReceiptTask extends TicketReceiptRenderer {

    public PrintReceiptTask(Ticket ticket, List<Product> products) {
        super(ticket, products, 0, null);
    }
}
