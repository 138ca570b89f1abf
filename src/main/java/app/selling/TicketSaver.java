package app.selling;

import java.math.BigDecimal;
import java.util.List;

import app.db.ProductTable;
import app.db.TicketDao;
import app.db.TicketExtDao;
import app.db.TicketItemTable;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Writes a sale to the local database: the first save adds the ticket (with its customer,
 * payments and card costs, see TicketDao.insertTicket), its extra data (when set) and its
 * items; a later save of the same ticket updates the ticket row (its state) only.
 */
final class TicketSaver {

    private TicketSaver() {
    }

    static boolean save(Ticket ticket, List<SdkTicketItem> items, TicketExt ext) {
        TicketDao dao = TicketDao.getInstance();
        long uid = ticket.getSdkTicket().getUid();
        if (!dao.queryTickets("uid=?", new String[]{String.valueOf(uid)}).isEmpty()) {
            dao.updateTicket(ticket);
            return true;
        }
        if (dao.insertTicket(ticket) == -1) {
            return false;
        }
        if (ext != null) {
            TicketExtDao.getInstance().saveExt(uid, ext);
        }
        return items == null || items.isEmpty() || TicketItemTable.getInstance().insertItems(items);
    }

    /** Loads the items of each upload that has none yet. */
    static void prepareTicketAdds(List<SdkTicketAdd> adds) {
        for (SdkTicketAdd add : adds) {
            if (add.getTicketItems() == null || add.getTicketItems().isEmpty()) {
                add.setTicketItems(TicketItemTable.getInstance().searchAddItems("ticketUid=?",
                        new String[]{String.valueOf(add.getUid())}));
            }
        }
    }

    /** A sale takes the products' quantities off the local stock, a refund puts them back. */
    static void updateStock(List<Product> products, boolean sale) {
        ProductTable table = ProductTable.getInstance();
        for (Product product : products) {
            if (product.getSdkProduct() == null || product.getQty() == null) {
                continue;
            }
            long uid = product.getSdkProduct().getUid();
            BigDecimal stock = table.findStock(uid);
            if (stock != null) {
                BigDecimal qty = product.getQty().abs();
                table.updateStockValue(uid, sale ? stock.subtract(qty) : stock.add(qty));
            }
        }
    }
}
