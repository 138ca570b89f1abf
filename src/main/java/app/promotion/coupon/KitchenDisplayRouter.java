package app.promotion.coupon;

import java.util.List;

import app.hang.HangReceiptManager;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Sends a web order's items to the kitchen display instead of the kitchen printers: they are kept
 * as a kitchen order, which the display reads.
 */
public final class KitchenDisplayRouter {

    private KitchenDisplayRouter() {
    }

    public static void routeWebOrderItems(ProductOrderAndItems order, Ticket ticket, List<SdkTicketItem> items, int printType) {
        HangReceiptManager.createKitchenOrder(ticket, null, items, MoneyUtil.generateUid(), printType, null, null);
    }
}
