package app.selling;

import java.util.List;

import app.printer.TicketPrintRouter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/** The check slip of a sale: the whole order on one kitchen slip (not split by dish), to check the dishes against. */
final class KitchenPrinter {
    static final int WHOLE_ORDER = 0;

    private KitchenPrinter() {
    }

    static void printCheckOrder(Ticket ticket, List<Product> products, int state) {
        TicketPrintRouter.routeKitchenProducts(ticket, products, 0, state, WHOLE_ORDER);
    }
}
