package delivery;

import java.util.List;

import upload.OrderUploader;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Web orders handed to delivery with their package (count, weight): kept with their new state. */
public class AutoDeliveryManager {
    private static final AutoDeliveryManager instance = new AutoDeliveryManager();

    public static AutoDeliveryManager getInstance() {
        return instance;
    }

    public void addOrders(List<ProductOrderAndItems> orders) {
        OrderUploader.getInstance().upload(orders);
    }
}
