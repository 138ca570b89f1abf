package app.hang;

import java.math.BigDecimal;
import java.util.List;

import app.db.ProductTable;
import app.db.TicketDao;
import app.db.TicketExtDao;
import app.db.TicketItemTable;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Keeps a sale made outside the selling screen (a web order checked out) on this device: the
 * ticket with its items, and the stock the items take.
 */
public final class BluetoothTransport {

    private BluetoothTransport() {
    }

    /** Stores the ticket and its items; ext (the ticket's extra data) is not kept when null. */
    public static void processTicket(Ticket ticket, List<SdkTicketItem> items, TicketExt ext) {
        TicketDao.getInstance().insertTicket(ticket);
        TicketItemTable.getInstance().insertItems(items);
        if (ext != null) {
            TicketExtDao.getInstance().saveExt(ticket.getSdkTicket().getUid(), ext);
        }
    }

    /** Takes the items' quantities off the local stock on a sale (sale true), or puts them back. */
    public static void processItems(List<SdkTicketItem> items, boolean sale) {
        ProductTable products = ProductTable.getInstance();
        for (SdkTicketItem item : items) {
            if (item.getSdkProduct() == null || item.getQuantity() == null) {
                continue;
            }
            long uid = item.getSdkProduct().getUid();
            BigDecimal stock = products.findStock(uid);
            if (stock != null) {
                products.updateStockValue(uid, sale ? stock.subtract(item.getQuantity()) : stock.add(item.getQuantity()));
            }
        }
    }
}
