/*
 * A serializable holder for the values on a payment page: discount, reduction amount, requested
 * order amount, points use, sale guiders, selected tag ids, a lineUp string and a version. Every
 * field is written to JSON under its camelCase name and is also read from the capitalised
 * spelling. Senders using either convention therefore fill the same fields. Nothing here checks or
 * derives a value.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketPaymentPageMemory implements Serializable {
    /**
     * Fixed so that stored serialized instances keep matching this class across recompiles.
     */
    private static final long serialVersionUID = 1;
    @SerializedName(alternate = "Discount", value = "discount")
    private BigDecimal discount;
    @SerializedName(alternate = "LineUp", value = "lineUp")
    private String lineUp;
    @SerializedName(alternate = "ReductionAmount", value = "reductionAmount")
    private BigDecimal reductionAmount;
    @SerializedName(alternate = "RequestOrderAmount", value = "requestOrderAmount")
    private BigDecimal requestOrderAmount;
    @SerializedName(alternate = "SaleGuiders", value = "saleGuiders")
    private List<SdkSaleGuider> saleGuiders;
    @SerializedName(alternate = "SelectedTagUIds", value = "selectedTagUIds")
    private List<Long> selectedTagUIds;
    @SerializedName(alternate = "UsePoint", value = "usePoint")
    private BigDecimal usePoint;
    /**
     * Boxed, so null (not set) stays distinct from false.
     */
    @SerializedName(alternate = "UsePointExchangeMoney", value = "usePointExchangeMoney")
    private Boolean usePointExchangeMoney;
    /**
     * Starts at 1. Because the class has only the implicit no-argument constructor, Gson runs this
     * initializer, and JSON that lacks a version key leaves the value at 1.
     */
    @SerializedName(alternate = "Version", value = "version")
    private int version = 1;

    public BigDecimal getDiscount() {
        return this.discount;
    }

    public String getLineUp() {
        return this.lineUp;
    }

    public BigDecimal getReductionAmount() {
        return this.reductionAmount;
    }

    public BigDecimal getRequestOrderAmount() {
        return this.requestOrderAmount;
    }

    public List<SdkSaleGuider> getSaleGuiders() {
        return this.saleGuiders;
    }

    public List<Long> getSelectedTagUIds() {
        return this.selectedTagUIds;
    }

    public BigDecimal getUsePoint() {
        return this.usePoint;
    }

    public Boolean getUsePointExchangeMoney() {
        return this.usePointExchangeMoney;
    }

    public int getVersion() {
        return this.version;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setLineUp(String lineUp) {
        this.lineUp = lineUp;
    }

    public void setReductionAmount(BigDecimal reductionAmount) {
        this.reductionAmount = reductionAmount;
    }

    public void setRequestOrderAmount(BigDecimal requestOrderAmount) {
        this.requestOrderAmount = requestOrderAmount;
    }

    public void setSaleGuiders(List<SdkSaleGuider> saleGuiders) {
        this.saleGuiders = saleGuiders;
    }

    public void setSelectedTagUIds(List<Long> selectedTagUIds) {
        this.selectedTagUIds = selectedTagUIds;
    }

    public void setUsePoint(BigDecimal usePoint) {
        this.usePoint = usePoint;
    }

    public void setUsePointExchangeMoney(Boolean usePointExchangeMoney) {
        this.usePointExchangeMoney = usePointExchangeMoney;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
