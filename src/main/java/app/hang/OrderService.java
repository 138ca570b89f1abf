package app.hang;

import java.util.List;

import app.db.TakeoutOrderDao;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * What the web-order and selling screens ask of the hang side: the receipts hung on a table, and
 * the state of a web order once it was hung.
 */
public class OrderService {

    /** The receipts hung on the table, by its receipt groups. */
    public static List<HangReceipt> getTableReceipts(SdkRestaurantTable table) {
        return HangReceiptManager.getTableReceipts(table);
    }

    public static List<HangReceipt> findHangReceipts(SdkRestaurantTable table) {
        return getTableReceipts(table);
    }

    /** Stores the new state of the web order orderNo; false when no such order is stored. */
    public static boolean updateOrderState(String orderNo, int state) {
        return TakeoutOrderDao.getInstance().updateStateByOrderNo(orderNo, state);
    }

    public static boolean updateStatus(String orderNo, int state) {
        return updateOrderState(orderNo, state);
    }

    /** Announces that dispatched orders were hung on tables, as a new table order (type 0). */
    public static void notifyOrdersHung() {
        HangEvent event = new HangEvent();
        event.setType(0);
        event.setResult(112233);
        BusProvider.getInstance().post(event);
    }
}
