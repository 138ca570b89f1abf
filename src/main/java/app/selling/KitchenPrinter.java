package app.selling;

import java.util.List;

import app.common.AppConfig;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/**
 * The check slip of a sale: the whole order on one kitchen slip (not split by dish), to check the
 * dishes against, on the default kitchen printer (AppConfig.defaultKitchenPrinter, the printer the
 * hang path also gives the whole order). While none is set, no check slip prints: the kitchen
 * slots already have their slips from the routing.
 */
final class KitchenPrinter {
    static final int WHOLE_ORDER = 0;

    private KitchenPrinter() {
    }

    static void printCheckOrder(Ticket ticket, List<Product> products, int state) {
        LocalUserPrinter checkPrinter = AppConfig.defaultKitchenPrinter;
        if (checkPrinter == null) {
            return;
        }
        long uid = checkPrinter.getUserPrinter().getUid();
        KitchenTicketPrinter slip = new KitchenTicketPrinter(ticket, products, uid);
        slip.setState(state);
        slip.setKitchenMode(WHOLE_ORDER);
        AppConfig.printManager.addPrintJob(slip, uid);
    }
}
