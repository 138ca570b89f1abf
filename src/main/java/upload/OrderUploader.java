package upload;

import java.util.List;

import app.db.TakeoutOrderDao;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Keeps the web orders whose state the cashier changed (delivery chosen, shipped) in the order table. */
public class OrderUploader {
    private static final OrderUploader instance = new OrderUploader();

    public static OrderUploader getInstance() {
        return instance;
    }

    public void upload(List<ProductOrderAndItems> orders) {
        for (ProductOrderAndItems order : orders) {
            TakeoutOrderDao.getInstance().updateOrder(order);
        }
    }
}
