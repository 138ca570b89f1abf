/*
 * Serializable record of one order item, keyed by order, item and product ids plus a unit index,
 * with two int fields and an order scope string; it has only getters and setters.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;

public class TvMarkItemVo implements Serializable {
    /**
     * Plain ints that start at 0; no range is checked here.
     */
    private int callEligible;
    private int culturalProduct;
    /**
     * Primitive long ids read as 0 when unset.
     */
    private long orderItemUid;
    /**
     * TvMarkVo defines the scope values "p" and "w"; nothing here restricts this field to them.
     */
    private String orderScope;
    private long orderUid;
    private long productUid;
    private int unitIndex;

    public int getCallEligible() {
        return callEligible;
    }

    public void setCallEligible(int callEligible) {
        this.callEligible = callEligible;
    }

    public int getCulturalProduct() {
        return culturalProduct;
    }

    public void setCulturalProduct(int culturalProduct) {
        this.culturalProduct = culturalProduct;
    }

    public void setOrderItemUid(long orderItemUid) {
        this.orderItemUid = orderItemUid;
    }

    public void setOrderScope(String orderScope) {
        this.orderScope = orderScope;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public long getOrderItemUid() {
        return orderItemUid;
    }

    public String getOrderScope() {
        return orderScope;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public int getUnitIndex() {
        return unitIndex;
    }
}
