/*
 * Bundles the order lines a coupon check looks at with three amounts held apart from them: a fee
 * for products without a barcode, a service fee and a site fee. The no-argument constructor leaves
 * all four fields null, while the four-argument one stores each argument as given.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The order as sent with a coupon check: the lines the coupon may apply to and the fees kept apart from them.
 */
public class PrepareCouponOrderInfo implements Serializable {
    private List<PrepareCouponProduct> paymentProducts;
    /**
     * A single amount rather than a list; nothing here links it to the entries in paymentProducts
     * or adds it to them.
     */
    private BigDecimal nullBarcodeProductFee;
    private BigDecimal serviceFee;
    private BigDecimal siteFee;

    public PrepareCouponOrderInfo() {
    }

    public PrepareCouponOrderInfo(List<PrepareCouponProduct> paymentProducts, BigDecimal nullBarcodeProductFee, BigDecimal serviceFee, BigDecimal siteFee) {
        // The list is kept by reference, not copied, so the caller and this object share it.
        this.paymentProducts = paymentProducts;
        this.nullBarcodeProductFee = nullBarcodeProductFee;
        this.serviceFee = serviceFee;
        this.siteFee = siteFee;
    }

    public List<PrepareCouponProduct> getPaymentProducts() {
        return paymentProducts;
    }

    public void setPaymentProducts(List<PrepareCouponProduct> paymentProducts) {
        this.paymentProducts = paymentProducts;
    }

    public BigDecimal getNullBarcodeProductFee() {
        return nullBarcodeProductFee;
    }

    public void setNullBarcodeProductFee(BigDecimal nullBarcodeProductFee) {
        this.nullBarcodeProductFee = nullBarcodeProductFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getSiteFee() {
        return siteFee;
    }

    public void setSiteFee(BigDecimal siteFee) {
        this.siteFee = siteFee;
    }
}
