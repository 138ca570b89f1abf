package app.receipt;

import java.util.List;

import app.common.AppConfig;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/** Queues the customer receipt of a sale ticket on the receipt printers. */
public final class ReceiptPrinter {

    private ReceiptPrinter() {
    }

    /**
     * The receipt of the ticket's products. invoiceEnabled is the caller's invoice setting; the
     * receipt job itself decides from the ticket whether an invoice part is printed.
     */
    public static void printReceipt(Ticket ticket, List<Product> products, List<?> items, boolean invoiceEnabled) {
        print(ticket, products, items);
    }

    public static void print(Ticket ticket, List<Product> products, List<?> items) {
        AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(ticket, products, 0, null));
    }
}
