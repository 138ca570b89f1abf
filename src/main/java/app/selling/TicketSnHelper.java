package app.selling;

/**
 * The sn of the sale being rung up: made once from a new order number and kept until the sale
 * is done, so a ticket saved in steps (pre-save, then pay) keeps one sn.
 */
final class TicketSnHelper {
    private static String currentSn;

    private TicketSnHelper() {
    }

    static synchronized String createSn(boolean refund, String orderSource, String webOrderNo) {
        if (currentSn == null) {
            currentSn = OrderHelper.generateTicketSn(refund, orderSource, webOrderNo);
        }
        return currentSn;
    }

    /** The next sale gets a new sn. */
    static synchronized void clearSn() {
        currentSn = null;
    }

    /** The order number handed out can no longer be given back. */
    static synchronized void clearState() {
        OrderHelper.logEvent("sale done, sn " + currentSn);
    }
}
