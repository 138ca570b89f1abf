package app.promotion.coupon;

import java.util.List;

import app.common.AppConfig;
import app.printer.TicketPrintRouter;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Printing of a sale when print routing is on (AppSettings.routeMode): the receipt goes to the
 * print queue with its payments, and the kitchen lines to the kitchen printers without labels.
 */
public final class CouponPrintHelper {

    private CouponPrintHelper() {
    }

    public static void printReceipt(Ticket ticket, List<SdkTicketItem> items, int printType) {
        TicketReceiptRenderer renderer = new TicketReceiptRenderer(ticket, items, printType, null);
        renderer.setPrintPayments(true);
        AppConfig.printManager.addPrintJob(renderer);
    }

    public static void printKitchenItems(Ticket ticket, List<SdkTicketItem> items) {
        TicketPrintRouter.routeKitchenItems(ticket, items, 0, 0);
    }
}
