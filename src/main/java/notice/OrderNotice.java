package notice;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** A notice about one web order (a low-income take-out order the cashier should look at). */
public class OrderNotice {
    private final ProductOrderAndItems order;

    public OrderNotice(ProductOrderAndItems order) {
        this.order = order;
    }
}
