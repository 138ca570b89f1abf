/*
 * Wraps an order (a Productorder subclass) with its items, fees, packages, refund requests and
 * weight records, and reshapes the inherited payment figures by the refund logs it holds. When
 * productOrderPayInfoRefundLogList is not empty, getOrderPayinfos and getTotalAmount return
 * amounts reduced by those logs; copyOriginalOrderPayinfos and the super calls give the unreduced
 * figures. isShoppingCardPay, orderPayinfosForStorage and totalAmountForStorage choose between the
 * two views by order source: "DOUYIN_DIANDAN" uses the unreduced figures, every other source the
 * reduced ones. Setting the refund log list therefore changes what the overridden getters return.
 */
package cn.valririo.www.vo.web_order;

import androidx.annotation.NonNull;

import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ObjectCopyUtils;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.ProductorderAllocationTask;
import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.google.gson.annotations.SerializedName;

import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductOrderAndItems extends Productorder {

    public boolean isVerificationOrder = false;

    private static final long serialVersionUID = -6616196384959246617L;

    /**
     * 抖音商品项退款金额
     */
    private List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList;
    /**
     * 抖音商品重量信息
     */
    private List<ProductOrderItemWeight> productOrderItemWeightList;
    /**
     * Gson reads the items under any of "orderItems", "productorderitems" or "items", and writes
     * them under "orderItems".
     */
    @SerializedName(alternate = {"productorderitems", "items"}, value = "orderItems")
    private List<Item> orderItems;
    /**
     * 商品总数量
     */
    private BigDecimal totalQuantity;

    private List<ProductorderExtraFee> extraFees;
    private int orderRemindCount;
    private List<ProductOrderRefundRequest> productOrderRefundRequestList;
    private SyncProductOrderRefundRequest productOrderRefundRequest;
    private String markNo;
    private ProductOrderTakeAwayInfo takeAwayInfo;
    private List<SdkProductOrderPackage> orderPackages;
    private WeightRefundRequest weightRefundRequest;
    private String greetings;// 抖音省心团的心意留言card_wish
    private ProductorderAllocationTask allocationTask;
    private SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory;
    // 新烘焙配送员名字
    private transient String newBakeDeliverName;
    // 新烘焙配送员电话
    private transient String newBakeCashierTel;
    /**
     * Transient like the two fields above, so Java serialization and Gson's default settings leave
     * it out, and it reads back as false.
     */
    private transient boolean newBakeDeliverInfoQueried;
    private List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList;
    private List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList;

    /**
     * Starts from the shallow copy made by super.clone() and rebuilds only the item list from
     * cloned items, so editing an item on the copy leaves this order's items unchanged. A null or
     * empty item list is left as super.clone() produced it. The order of items is kept.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        ProductOrderAndItems productOrderAndItems = (ProductOrderAndItems) super.clone();
        if (ListUtils.isNotEmpty(productOrderAndItems.orderItems)) {
            List<Item> items = new ArrayList<>(productOrderAndItems.orderItems.size());
            for (Item item : productOrderAndItems.orderItems) {
                items.add(item.clone());
            }
            productOrderAndItems.orderItems = items;
        }

        return productOrderAndItems;
    }

    /**
     * Deep copies the inherited pay infos without applying any refund log, so callers get the
     * unreduced amounts and may change them without touching this order. A null list returns null,
     * a null entry stays null, and entries keep their order.
     */
    public List<OrderPayInfo> copyOriginalOrderPayinfos() {
        List<OrderPayInfo> orderPayinfos = super.getOrderPayinfos();
        if (orderPayinfos == null) {
            return null;
        }
        List<OrderPayInfo> result = new ArrayList<>(orderPayinfos.size());
        for (OrderPayInfo p : orderPayinfos) {
            result.add(p == null ? null : ObjectCopyUtils.deepCopy(p));
        }

        return result;
    }

    /**
     * Two orders are equal when either their ids or their order numbers are equal, so one matching
     * field is enough. Example: id 7 with order number A equals id 9 with order number A. An
     * object that is not a ProductOrderAndItems is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof ProductOrderAndItems) {
            Productorder p = (ProductOrderAndItems) obj;
            if (this.getId().equals(p.getId()) || this.getOrderNo().equals(p.getOrderNo())) {
                return true;
            }

        }
        return false;
    }

    /**
     * equals matches on id or orderNo alone, so no single field can feed the hash; a constant keeps
     * equal objects in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * With no refund logs this returns the superclass list itself, not a copy. Otherwise each
     * entry is a deep copy reduced by the logs with the same pay method code, each log once, by the
     * first entry it meets. Example: paid 100 with refunds 30 and 20 leaves 50.
     */
    @Override
    public List<OrderPayInfo> getOrderPayinfos() {
        if (ListUtils.isNotEmpty(productOrderPayInfoRefundLogList)) {
            List<OrderPayInfo> newOrderPayinfo = new ArrayList<>();
            // The deep copies let the amounts below be reduced without changing the entries the
            // superclass holds.
            for (OrderPayInfo p : super.getOrderPayinfos()) {
                newOrderPayinfo.add(ObjectCopyUtils.deepCopy(p));
            }

            // each refund log is taken off one pay info only
            Set<ProductOrderPayInfoRefundLog> appliedLogs = new HashSet<>();
            for (int i = 0; i < newOrderPayinfo.size(); i++) {
                OrderPayInfo orderPayInfo = newOrderPayinfo.get(i);
                for (ProductOrderPayInfoRefundLog refundLog : productOrderPayInfoRefundLogList) {
                    if (orderPayInfo.getPayMethodCode() == refundLog.getPayMethodCode() && appliedLogs.add(refundLog)) {
                        // A refund equal to the whole payment drops the entry rather than leaving
                        // a zero amount. Example: paid 30 and refunded 30 removes it; paid 30 and
                        // refunded 20 leaves 10.
                        if (orderPayInfo.getPayAmount().compareTo(refundLog.getRefundAmount()) == 0) {
                            // step back so the next pay info is not skipped after removal
                            newOrderPayinfo.remove(i--);
                            // Stops applying further logs to the removed entry; the outer loop
                            // then resumes at the entry that moved into index i.
                            break;
                        } else {
                            orderPayInfo.setPayAmount(orderPayInfo.getPayAmount().subtract(refundLog.getRefundAmount()));
                        }
                    }
                }
            }

            return newOrderPayinfo;
        } else {
            return super.getOrderPayinfos();
        }
    }

    /**
     * Subtracts every refund log from the inherited total whatever its pay method. Example: total
     * 100 with refunds 30 and 20 gives 50. The inherited total is logged on each call.
     */
    @Override
    public BigDecimal getTotalAmount() {
        AppLogger.log("super.getTotalAmount():" + super.getTotalAmount());
        if (ListUtils.isNotEmpty(productOrderPayInfoRefundLogList)) {
            BigDecimal combineTotalAmount = ObjectCopyUtils.deepCopy(super.getTotalAmount());

            for (ProductOrderPayInfoRefundLog refundLog : productOrderPayInfoRefundLogList) {
                combineTotalAmount = combineTotalAmount.subtract(refundLog.getRefundAmount());
            }

            return combineTotalAmount;
        } else {
            return super.getTotalAmount();
        }
    }

    /**
     * True when any pay info has a nonzero shopping card uid. For DOUYIN_DIANDAN the unreduced
     * copies are checked, so a fully refunded shopping card payment still counts; other sources
     * check the reduced list, from which a fully refunded entry has been removed.
     */
    public boolean isShoppingCardPay() {
        List<OrderPayInfo> orderPayinfos = "DOUYIN_DIANDAN".equals(getOrderSource()) ? copyOriginalOrderPayinfos() : getOrderPayinfos();
        if (orderPayinfos != null && !orderPayinfos.isEmpty()) {
            for (OrderPayInfo orderPayInfo : orderPayinfos) {
                if (orderPayInfo.getShoppingCardUid() != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * For DOUYIN_DIANDAN, unreduced deep copies; for other sources, the refund-reduced list, which
     * is the superclass list itself when there are no refund logs.
     */
    public List<OrderPayInfo> orderPayinfosForStorage() {
        return "DOUYIN_DIANDAN".equals(getOrderSource()) ? copyOriginalOrderPayinfos() : getOrderPayinfos();
    }

    @Override
    public String toString() {
        return "ProductOrderAndItems{" +
                "orderNo=" + getOrderNo() +
                ", orderSource=" + getOrderSource() +
                ", deliveryType=" + getDeliveryType() +
                "}";
    }

    /**
     * Same split as orderPayinfosForStorage: DOUYIN_DIANDAN stores the total with refunds still
     * included, other sources store it with refunds subtracted.
     */
    public BigDecimal totalAmountForStorage() {
        return "DOUYIN_DIANDAN".equals(getOrderSource()) ? super.getTotalAmount() : getTotalAmount();
    }

    /**
     * Passes the order number, the unreduced pay infos and the refund log list, which may be null,
     * to DouyinDiandanAmount.
     */
    public BigDecimal calculateDouyinDiandanReceivedAmount() {
        return DouyinDiandanAmount.calculate(getOrderNo(), super.getOrderPayinfos(), productOrderPayInfoRefundLogList);
    }

    public ProductorderAllocationTask getAllocationTask() {
        return allocationTask;
    }

    public SdkOrderDeliveryDowngradeHistory getDeliveryDowngradeHistory() {
        return deliveryDowngradeHistory;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public String getGreetings() {
        return greetings;
    }

    public String getMarkNo() {
        return markNo;
    }

    public String getNewBakeCashierTel() {
        return newBakeCashierTel;
    }

    public String getNewBakeDeliverName() {
        return newBakeDeliverName;
    }

    public List<Item> getOrderItems() {
        return orderItems;
    }

    public List<SdkProductOrderPackage> getOrderPackages() {
        return orderPackages;
    }

    public int getOrderRemindCount() {
        return orderRemindCount;
    }

    public List<ProductOrderItemWeight> getProductOrderItemWeightList() {
        return productOrderItemWeightList;
    }

    public List<ProductOrderPayInfoRefundLog> getProductOrderPayInfoRefundLogList() {
        return productOrderPayInfoRefundLogList;
    }

    public List<ProductOrderPayInfoWeightRefundLogList> getProductOrderPayInfoWeightRefundLogList() {
        return productOrderPayInfoWeightRefundLogList;
    }

    public SyncProductOrderRefundRequest getProductOrderRefundRequest() {
        return productOrderRefundRequest;
    }

    public List<ProductOrderRefundRequest> getProductOrderRefundRequestList() {
        return productOrderRefundRequestList;
    }

    public List<ProductOrderWeightRefundRequestItemList> getProductOrderWeightRefundRequestItemList() {
        return productOrderWeightRefundRequestItemList;
    }

    public ProductOrderTakeAwayInfo getTakeAwayInfo() {
        return takeAwayInfo;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }

    public boolean isNewBakeDeliverInfoQueried() {
        return newBakeDeliverInfoQueried;
    }

    /**
     * Complete means state 4; the null check keeps the unboxing in the comparison from throwing
     * when the state is unset.
     */
    public boolean isOrderComplete() {
        return getState() != null && getState() == 4;
    }

    /**
     * kdsState is inherited; verification counts as complete at 15 or 16.
     */
    public boolean isVerificationComplete() {
        return kdsState == 15 || kdsState == 16;
    }

    public void setAllocationTask(ProductorderAllocationTask allocationTask) {
        this.allocationTask = allocationTask;
    }

    public void setDeliveryDowngradeHistory(SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory) {
        this.deliveryDowngradeHistory = deliveryDowngradeHistory;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        this.extraFees = extraFees;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public void setNewBakeCashierTel(String newBakeCashierTel) {
        this.newBakeCashierTel = newBakeCashierTel;
    }

    public void setNewBakeDeliverInfoQueried(boolean newBakeDeliverInfoQueried) {
        this.newBakeDeliverInfoQueried = newBakeDeliverInfoQueried;
    }

    public void setNewBakeDeliverName(String newBakeDeliverName) {
        this.newBakeDeliverName = newBakeDeliverName;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public void setOrderPackages(List<SdkProductOrderPackage> orderPackages) {
        this.orderPackages = orderPackages;
    }

    public void setOrderRemindCount(int orderRemindCount) {
        this.orderRemindCount = orderRemindCount;
    }

    public void setProductOrderItemWeightList(List<ProductOrderItemWeight> productOrderItemWeightList) {
        this.productOrderItemWeightList = productOrderItemWeightList;
    }

    /**
     * A non-empty list makes getOrderPayinfos and getTotalAmount return refund-reduced results;
     * null or empty makes them return the inherited values.
     */
    public void setProductOrderPayInfoRefundLogList(List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList) {
        this.productOrderPayInfoRefundLogList = productOrderPayInfoRefundLogList;
    }

    public void setProductOrderPayInfoWeightRefundLogList(List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList) {
        this.productOrderPayInfoWeightRefundLogList = productOrderPayInfoWeightRefundLogList;
    }

    public void setProductOrderRefundRequest(SyncProductOrderRefundRequest productOrderRefundRequest) {
        this.productOrderRefundRequest = productOrderRefundRequest;
    }

    public void setProductOrderRefundRequestList(List<ProductOrderRefundRequest> productOrderRefundRequestList) {
        this.productOrderRefundRequestList = productOrderRefundRequestList;
    }

    public void setProductOrderWeightRefundRequestItemList(List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList) {
        this.productOrderWeightRefundRequestItemList = productOrderWeightRefundRequestItemList;
    }

    public void setTakeAwayInfo(ProductOrderTakeAwayInfo takeAwayInfo) {
        this.takeAwayInfo = takeAwayInfo;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setWeightRefundRequest(WeightRefundRequest weightRefundRequest) {
        this.weightRefundRequest = weightRefundRequest;
    }
}
