package app.hang;

import java.math.BigDecimal;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * A held ticket that is filled in afterwards (supplemented) only now takes its goods from the
 * local stock: a sale lowers each product's stock by its quantity, a refund raises it.
 */
public final class HangTicketSync {

    private HangTicketSync() {
    }

    public static void refreshHangTickets(List<SdkTicketItem> items, boolean sale) {
        ProductTable table = ProductTable.getInstance();
        for (SdkTicketItem item : items) {
            if (item.getSdkProduct() == null || item.getQuantity() == null) {
                continue;
            }
            long uid = item.getSdkProduct().getUid();
            BigDecimal stock = table.findStock(uid);
            if (stock == null) {
                continue;
            }
            BigDecimal qty = item.getQuantity().abs();
            table.updateStockValue(uid, sale ? stock.subtract(qty) : stock.add(qty));
        }
    }
}
