/*
 * Serializable holder of a refund's order type, order uid and trade type, created through
 * buildProductOrderRefundExtra from an optional online order.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.io.Serializable;

public class ProductOrderRefundExtra implements Serializable {
    private int orderType;
    private long orderUid;
    private int tradeType;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public static ProductOrderRefundExtra buildProductOrderRefundExtra(ProductOrderAndItems productOrderAndItems, Long orderUid, ProductOrderTradeType productOrderTradeType) {
        // With no online order the type stays in-store; an online order is unpaid unless its pay
        // type is 2, which marks it prepaid.
        int orderType = ProductOrderRefundType.IN_STORE_ORDER.getValue();
        if (productOrderAndItems != null) {
            orderType = ProductOrderRefundType.WEB_ORDER_NOT_PAID.getValue();
            if (productOrderAndItems.getPayType() == 2) {     // 预支付订单
                orderType = ProductOrderRefundType.WEB_ORDER_PREPAID.getValue();
            }
        }

        ProductOrderRefundExtra productOrderRefundExtra = new ProductOrderRefundExtra();
        productOrderRefundExtra.setOrderType(orderType);
        // A null orderUid leaves the field at its default of 0.
        if (orderUid != null) {
            productOrderRefundExtra.setOrderUid(orderUid);
        }
        // productOrderTradeType is dereferenced, so it must not be null.
        productOrderRefundExtra.setTradeType(productOrderTradeType.getValue());

        return productOrderRefundExtra;
    }
}
