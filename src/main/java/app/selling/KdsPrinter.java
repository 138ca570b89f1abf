package app.selling;

import java.util.List;

import app.common.AppConfig;
import app.printer.TicketPrintRouter;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Output of a sale when a kitchen display (KDS) serves the kitchen: the order goes to the kitchen
 * routing by ticket items, which hands it to the KDS; the receipt is printed as usual.
 */
final class KdsPrinter {
    /** Kitchen task state of an extra (check) slip sent after the order. */
    static final int STATE_EXTRA = 8;

    private KdsPrinter() {
    }

    static void printReceipt(Ticket ticket, List<SdkTicketItem> items, int printType) {
        AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(ticket, items, printType, null));
    }

    /** orderType 0 a sale, 6 a refund. */
    static void printOrder(Ticket ticket, List<SdkTicketItem> items, int orderType) {
        TicketPrintRouter.routeKitchenItems(ticket, items, orderType, 0);
    }

    static void printExtraOrder(Ticket ticket, List<SdkTicketItem> items, boolean refund) {
        TicketPrintRouter.routeKitchenItems(ticket, items, refund ? 6 : 0, STATE_EXTRA);
    }
}
