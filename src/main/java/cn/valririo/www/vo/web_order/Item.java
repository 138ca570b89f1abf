/*
 * Holds one product line of an order on top of ProductOrderItem. It adds the order context (id,
 * number, day sequence, index, source and position), batches, serial numbers, an allocation task
 * item, and reprint, price and refund figures. Identity is the pair of getId() and
 * getProductUid(). equals and hashCode use only those two, so lines that differ in any other field
 * still match in sets and maps. getOrderId turns a missing id into 0.
 */
package cn.valririo.www.vo.web_order;

import androidx.annotation.NonNull;

import cn.valririo.www.vo.ProductorderAllocationTaskItem;
import cn.valririo.www.vo.SdkProductBatch;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class Item extends ProductOrderItem {
    /**
     * Fixed, so Java serialization does not fall back to a computed id that shifts when the
     * class's members change.
     */
    private static final long serialVersionUID = 5086331041597474713L;
    /**
     * 批号信息
     */
    private List<SdkProductBatch> productBatches;
    /**
     * 商品序列号
     */
    private List<String> productSns;
    /**
     * Gson reads the order id from either "orderId" or "productOrderId" and writes it under
     * "orderId".
     */
    @SerializedName(alternate = "productOrderId", value = "orderId")
    private Long orderId;
    private String orderNo;
    private String daySeq;
    private int orderIndex;
    private String orderSource;
    private ProductorderAllocationTaskItem taskItem;
    private int position;
    private BigDecimal reprintQuantity;
    private BigDecimal productPrice;
    private BigDecimal refundQuantity;

    /**
     * The getClass comparison lets only objects of the exact same class be equal, never an Item
     * and another ProductOrderItem subclass; the cast targets the superclass because only its
     * getters are used.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductOrderItem i = (ProductOrderItem) o;
        return getId().equals(i.getId()) && getProductUid().equals(i.getProductUid());
    }

    /**
     * Returns 0 for a null id, so callers can compare or unbox without a null check; setOrderId
     * still stores null as given.
     */
    public Long getOrderId() {
        return orderId == null ? 0L : orderId;
    }

    /**
     * Uses the same two values as equals, keeping the hashes of equal objects equal, as HashSet
     * and HashMap require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getProductUid());
    }

    @NonNull
    @Override
    public Item clone() {
        try {
            return (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();//不可能发生
        }
    }

    public String getDaySeq() {
        return daySeq;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getPosition() {
        return position;
    }

    public List<SdkProductBatch> getProductBatches() {
        return productBatches;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public BigDecimal getReprintQuantity() {
        return reprintQuantity;
    }

    public ProductorderAllocationTaskItem getTaskItem() {
        return taskItem;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProductBatches(List<SdkProductBatch> productBatches) {
        this.productBatches = productBatches;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public void setReprintQuantity(BigDecimal reprintQuantity) {
        this.reprintQuantity = reprintQuantity;
    }

    public void setTaskItem(ProductorderAllocationTaskItem taskItem) {
        this.taskItem = taskItem;
    }
}
