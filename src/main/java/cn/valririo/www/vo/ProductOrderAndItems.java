/*
 * Online order object that extends Productorder with its items, extra fees, refund request,
 * partial refund logs and packages, read by Gson under several accepted item keys. When partial
 * refund logs exist, getTotalAmount and getOrderPayinfos report values net of those refunds,
 * computed from copies obtained through ObjectCopyUtils.deepCopy rather than by changing the
 * inherited fields. Equality uses either the id or the order number, with a constant hash to
 * match.
 */
package cn.valririo.www.vo;

import app.display.AppLogger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ObjectCopyUtils;
import cn.valririo.www.vo.web_order.*;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 映射线上的网单
 */
public class ProductOrderAndItems extends Productorder implements Serializable {
    private static final long serialVersionUID = -6616196384959246617L;
    /**
     * 额外项
     */
    private List<ProductorderExtraFee> extraFees;
    /**
     * 网单明细
     */
    @SerializedName(value = "orderItems", alternate = {"productorderitems", "items",})
    private List<Item> orderItems;
    // 退款请求
    private SyncProductOrderRefundRequest productOrderRefundRequest;
    // 部分退款日志
    private List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList;
    // 商品总数量
    private BigDecimal totalQuantity;

    /**
     * Plain counter held with the order; no logic in this class reads it.
     */
    private int orderRemindCount;

    private List<SdkProductOrderPackage> orderPackages;

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public ProductOrderAndItems() {
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        this.extraFees = extraFees;
    }

    public SyncProductOrderRefundRequest getProductOrderRefundRequest() {
        return productOrderRefundRequest;
    }

    public void setProductOrderRefundRequest(SyncProductOrderRefundRequest productOrderRefundRequest) {
        this.productOrderRefundRequest = productOrderRefundRequest;
    }

    public List<ProductOrderPayInfoRefundLog> getProductOrderPayInfoRefundLogList() {
        return productOrderPayInfoRefundLogList;
    }

    public void setProductOrderPayInfoRefundLogList(List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList) {
        this.productOrderPayInfoRefundLogList = productOrderPayInfoRefundLogList;
    }

    public int getOrderRemindCount() {
        return orderRemindCount;
    }

    public void setOrderRemindCount(int orderRemindCount) {
        this.orderRemindCount = orderRemindCount;
    }

    public List<SdkProductOrderPackage> getOrderPackages() {
        return orderPackages;
    }

    public void setOrderPackages(List<SdkProductOrderPackage> orderPackages) {
        this.orderPackages = orderPackages;
    }

    @Override
    public BigDecimal getTotalAmount() {
        AppLogger.log("super.getTotalAmount():" + super.getTotalAmount());
        // A null or empty log list returns the inherited amount unchanged.
        if (ListUtil.isNotEmpty(productOrderPayInfoRefundLogList)) {
            BigDecimal result = ObjectCopyUtils.deepCopy(super.getTotalAmount());
            // Each log's refund is subtracted in turn: a total of 100 with refunds of 30 and 20
            // gives 50.
            for (ProductOrderPayInfoRefundLog refundLog : productOrderPayInfoRefundLogList) {
                result = result.subtract(refundLog.getRefundAmount());
            }

            return result;
        }

        return super.getTotalAmount();
    }

    @Override
    public List<OrderPayInfo> getOrderPayinfos() {
        if (ListUtil.isNotEmpty(productOrderPayInfoRefundLogList)) {
            // Payment records are copied one by one so that setPayAmount below changes the copies.
            List<OrderPayInfo> newOrderPayinfos = new ArrayList<>();
            List<OrderPayInfo> list = super.getOrderPayinfos();
            for (OrderPayInfo orderPayInfo : list) {
                newOrderPayinfos.add(ObjectCopyUtils.deepCopy(orderPayInfo));
            }

            // each refund log is taken off one pay record only
            Set<ProductOrderPayInfoRefundLog> appliedLogs = new HashSet<>();
            for (int i = 0; i < newOrderPayinfos.size(); i++) {
                OrderPayInfo orderPayInfo = newOrderPayinfos.get(i);
                for (ProductOrderPayInfoRefundLog refundLog : productOrderPayInfoRefundLogList) {
                    if (orderPayInfo.getPayMethodCode() == refundLog.getPayMethodCode() && appliedLogs.add(refundLog)) {
                        // compareTo ignores scale, so 30.00 and 30 count as a full refund.
                        // Example: records cash 50 and card 30 with a card refund of 30 drop the
                        // card record; a cash refund of 20 leaves cash 30.
                        if (orderPayInfo.getPayAmount().compareTo(refundLog.getRefundAmount()) == 0) {   // 全部退完，将该条支付记录去掉
                            newOrderPayinfos.remove(i);
                            // 移除后下一条记录前移到当前位置
                            i--;
                            // Leaves the log loop after a removal, since the current record no
                            // longer exists.
                            break;
                        } else {
                            orderPayInfo.setPayAmount(orderPayInfo.getPayAmount().subtract(refundLog.getRefundAmount()));
                        }
                    }
                }
            }

            return newOrderPayinfos;
        }

        return super.getOrderPayinfos();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof ProductOrderAndItems)) {
            return false;
        }

        ProductOrderAndItems otherData = (ProductOrderAndItems) o;

        // Matching on either key means two orders with different ids but the same order number are
        // equal.
        return this.getId().equals(otherData.getId())
                || this.getOrderNo().equals(otherData.getOrderNo());
    }

    @Override
    public int hashCode() {
        // equals matches on either id or order number, so only a shared value for all
        // instances of this type agrees with it.
        return ProductOrderAndItems.class.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the order number, source and delivery type, not the items or amounts.
        return "ProductOrderAndItems{" +
                "orderNo=" + getOrderNo() +
                ", orderSource=" + getOrderSource() +
                ", deliveryType=" + getDeliveryType() +
                '}';
    }

    /**
     * 是否已经完成核销的一些状态
     *
     * @return true-已完成，false-未完成
     */
    public boolean isVerificationComplete() {
        // True when state is 4 or the inherited kdsState is 15 or 16; state is null-checked first
        // so unboxing it cannot throw.
        return (this.getState() != null && this.getState() == 4) || kdsState == 15 || kdsState == 16;
    }
}
