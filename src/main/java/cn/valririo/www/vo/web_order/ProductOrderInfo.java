/*
 * Carries one order as separate parts: the base order, its items, pay infos, refund logs and
 * refund requests, packages, extension, weight records, takeaway info and weight refund request.
 * It is a plain bean of getters and setters with no logic of its own, so unlike
 * ProductOrderAndItems, nothing here applies the refund logs to the pay infos or the total. Most
 * of its fields hold the same types that ProductOrderAndItems keeps under its own names.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkProductOrderPackage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductOrderInfo {
    private Productorder productOrder;
    private List<Item> productOrderItemList;
    /**
     * Pay infos as received; the refund logs in the next field are kept beside them, not
     * subtracted.
     */
    private List<OrderPayInfo> productOrderPayInfoList;
    /**
     * Passing this list to ProductOrderAndItems.setProductOrderPayInfoRefundLogList would make
     * that class reduce its pay infos and total by these logs.
     */
    private List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList;
    private List<ProductOrderRefundRequest> productOrderRefundRequestList;

    private List<SdkProductOrderPackage> productOrderPackageList;

    public List<SdkProductOrderPackage> getProductOrderPackageList() {
        return productOrderPackageList;
    }

    public void setProductOrderPackageList(List<SdkProductOrderPackage> productOrderPackageList) {
        this.productOrderPackageList = productOrderPackageList;
    }

    /**
     * Gson writes this field under "productorderext" and also accepts "productOrderExt" when
     * reading.
     */
    @SerializedName(alternate = "productOrderExt", value = "productorderext")
    private ProductOrderExt productOrderExt;

    /**
     * 抖音重量信息
     */
    private List<ProductOrderItemWeight> productOrderItemWeightList;
    /**
     * Weight refund data comes in three shapes: request items here, pay info refund logs and a
     * single weightRefundRequest below, each matching a field of the same type on
     * ProductOrderAndItems.
     */
    private List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList;
    /**
     * Same type that ProductOrderAndItems holds as takeAwayInfo.
     */
    private ProductOrderTakeAwayInfo productOrderTakeawayInfo;
    private List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList;
    private WeightRefundRequest weightRefundRequest;

    public Productorder getProductOrder() {
        return productOrder;
    }

    public ProductOrderExt getProductOrderExt() {
        return productOrderExt;
    }

    public List<Item> getProductOrderItemList() {
        return productOrderItemList;
    }

    public List<ProductOrderItemWeight> getProductOrderItemWeightList() {
        return productOrderItemWeightList;
    }

    public List<OrderPayInfo> getProductOrderPayInfoList() {
        return productOrderPayInfoList;
    }

    public List<ProductOrderPayInfoRefundLog> getProductOrderPayInfoRefundLogList() {
        return productOrderPayInfoRefundLogList;
    }

    public List<ProductOrderPayInfoWeightRefundLogList> getProductOrderPayInfoWeightRefundLogList() {
        return productOrderPayInfoWeightRefundLogList;
    }

    public List<ProductOrderRefundRequest> getProductOrderRefundRequestList() {
        return productOrderRefundRequestList;
    }

    public ProductOrderTakeAwayInfo getProductOrderTakeawayInfo() {
        return productOrderTakeawayInfo;
    }

    public List<ProductOrderWeightRefundRequestItemList> getProductOrderWeightRefundRequestItemList() {
        return productOrderWeightRefundRequestItemList;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }

    public void setProductOrder(Productorder productOrder) {
        this.productOrder = productOrder;
    }

    public void setProductOrderExt(ProductOrderExt productOrderExt) {
        this.productOrderExt = productOrderExt;
    }

    /**
     * Stores the caller's list itself, not a copy, as every setter here does, so later changes to
     * that list show through this object.
     */
    public void setProductOrderItemList(List<Item> productOrderItemList) {
        this.productOrderItemList = productOrderItemList;
    }

    public void setProductOrderItemWeightList(List<ProductOrderItemWeight> productOrderItemWeightList) {
        this.productOrderItemWeightList = productOrderItemWeightList;
    }

    public void setProductOrderPayInfoList(List<OrderPayInfo> productOrderPayInfoList) {
        this.productOrderPayInfoList = productOrderPayInfoList;
    }

    public void setProductOrderPayInfoRefundLogList(List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList) {
        this.productOrderPayInfoRefundLogList = productOrderPayInfoRefundLogList;
    }

    public void setProductOrderPayInfoWeightRefundLogList(List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList) {
        this.productOrderPayInfoWeightRefundLogList = productOrderPayInfoWeightRefundLogList;
    }

    public void setProductOrderRefundRequestList(List<ProductOrderRefundRequest> productOrderRefundRequestList) {
        this.productOrderRefundRequestList = productOrderRefundRequestList;
    }

    public void setProductOrderTakeawayInfo(ProductOrderTakeAwayInfo productOrderTakeawayInfo) {
        this.productOrderTakeawayInfo = productOrderTakeawayInfo;
    }

    public void setProductOrderWeightRefundRequestItemList(List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList) {
        this.productOrderWeightRefundRequestItemList = productOrderWeightRefundRequestItemList;
    }

    public void setWeightRefundRequest(WeightRefundRequest weightRefundRequest) {
        this.weightRefundRequest = weightRefundRequest;
    }
}
