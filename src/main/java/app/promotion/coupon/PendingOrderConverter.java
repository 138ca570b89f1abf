package app.promotion.coupon;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.mo.Product;

/** Turns lines of a pending (table) order into the sale's product lines. */
public interface PendingOrderConverter {

    /** A refunded line as a product line of its quantity and price. */
    Product toProduct(PendingOrderRefundItem refundItem);

    /** The order's lines as product lines, in order, with their batches and tastes. */
    List<Product> convertItems(List<PendingOrderItem> items);

    /** The service fee of an order as one product line of that amount. */
    Product buildServiceFeeProduct(BigDecimal serviceFee);
}
