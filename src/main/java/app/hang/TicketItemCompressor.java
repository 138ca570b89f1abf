package app.hang;

import java.util.Iterator;
import java.util.List;

import cn.valririo.www.vo.SdkTicketItem;

/**
 * Drops the empty lines (no quantity) of a ticket before it is reversed, so they count in no
 * total. The refund flag is passed by the caller; a refund's lines are dropped by the same rule.
 */
public final class TicketItemCompressor {

    private TicketItemCompressor() {
    }

    public static void compressItems(List<SdkTicketItem> items, boolean refund) {
        Iterator<SdkTicketItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SdkTicketItem item = iterator.next();
            if (item.getQuantity() == null || item.getQuantity().signum() == 0) {
                iterator.remove();
            }
        }
    }
}
