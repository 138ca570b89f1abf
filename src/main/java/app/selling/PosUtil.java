package app.selling;

import java.util.List;
import java.util.Locale;

import app.common.AppConfig;
import app.db.TicketItemTable;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.garravan.valririo.checkout.vo.Coupon;

/** Small rules of the sale: order source names, "none" setting values, order uids, receipts. */
final class PosUtil {
    static final String DOUYIN_DIANDAN = "DOUYIN_DIANDAN";

    private PosUtil() {
    }

    /** The code stored for an order source: the two Douyin ordering labels share one code. */
    static String getOrderSourceCode(String orderSource) {
        if ("\u6296\u97f3\u70b9\u5355".equals(orderSource) || "\u6296\u97f3\u56e2\u8d2d\u5728\u7ebf\u70b9\u5355".equals(orderSource)) {
            return DOUYIN_DIANDAN;
        }
        return orderSource;
    }

    static boolean isDouyinSource(String orderSource) {
        return DOUYIN_DIANDAN.equals(getOrderSourceCode(orderSource));
    }

    /** Whether a setting value means "not set": 0, none, null or a dash. */
    static boolean isNoneValue(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        return v.equals("0") || v.equals("none") || v.equals("null") || v.equals("-");
    }

    /** The uid in a web order number (its digits, at most 18); a new uid when it holds none. */
    static long parseOrderUid(String webOrderNo) {
        String digits = webOrderNo.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return NumberUtil.createUid();
        }
        return Long.parseLong(digits.length() > 18 ? digits.substring(digits.length() - 18) : digits);
    }

    /** Queues the receipt of a saved ticket, with its stored items. */
    static void printReceipt(Ticket ticket, ProductOrderAndItems orderAndItems, Coupon coupon) {
        List<SdkTicketItem> items = TicketItemTable.getInstance().queryItems("ticketUid=?",
                new String[]{String.valueOf(ticket.getSdkTicket().getUid())});
        AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(ticket, items, 0, coupon));
    }
}
