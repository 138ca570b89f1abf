package takeout;

import java.util.List;

import upload.OrderUploader;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Web orders whose state changed from a push (taken in): kept with their new state. */
public class TakeoutOrderSyncer {
    private static final TakeoutOrderSyncer instance = new TakeoutOrderSyncer();

    public static TakeoutOrderSyncer getInstance() {
        return instance;
    }

    public void updateOrders(List<ProductOrderAndItems> orders) {
        OrderUploader.getInstance().upload(orders);
    }
}
