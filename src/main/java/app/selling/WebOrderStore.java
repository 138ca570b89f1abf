package app.selling;

import java.util.List;

import app.db.TakeoutOrderDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Web orders settled through a sale: once the sale's ticket is uploaded they are completed
 * (state 4) in the local web-order table.
 */
final class WebOrderStore {
    static final int STATE_COMPLETED = 4;

    private WebOrderStore() {
    }

    static void completeOrders(List<ProductOrderAndItems> orders) {
        for (ProductOrderAndItems order : orders) {
            if (order.getOrderNo() != null) {
                TakeoutOrderDao.getInstance().updateStateByOrderNo(order.getOrderNo(), STATE_COMPLETED);
            }
        }
    }

    /** The web order sold under this sn (its number is the sn), when the sale took one in. */
    static void completeProducts(String sn, List<Product> products) {
        if (sn == null || products == null || products.isEmpty()) {
            return;
        }
        for (Product product : products) {
            if (product.getProductOrderItemId() > 0) {
                TakeoutOrderDao.getInstance().updateStateByOrderNo(sn, STATE_COMPLETED);
                return;
            }
        }
    }
}
