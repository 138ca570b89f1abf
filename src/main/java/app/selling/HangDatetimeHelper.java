package app.selling;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrder;

/** When a sale's pending orders were hung: the earliest time among them (texts compare in time order). */
final class HangDatetimeHelper {

    private HangDatetimeHelper() {
    }

    /** The earliest creation time of the pending orders; null without any. */
    static String getHangDatetime(List<PendingOrder> orders) {
        String earliest = null;
        for (PendingOrder order : orders) {
            earliest = earlier(earliest, order.getCreatedDateTime());
        }
        return earliest;
    }

    /** For a table group: the earliest table opening, else the earliest creation time. */
    static String getGroupHangDatetime(long ticketGroupUid, List<PendingOrder> orders) {
        String earliest = null;
        for (PendingOrder order : orders) {
            earliest = earlier(earliest, order.getOpenTableTime());
        }
        return earliest != null ? earliest : getHangDatetime(orders);
    }

    private static String earlier(String a, String b) {
        if (b == null || b.isEmpty()) {
            return a;
        }
        return a == null || b.compareTo(a) < 0 ? b : a;
    }
}
