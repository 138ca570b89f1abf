/*
 * Computes, once, the amounts printed on a label for a product: base unit price, label unit price,
 * label quantity with its unit name, and a subtotal rounded to the configured amount scale. The
 * private constructor and final fields make the snapshot immutable, and create is the only way to
 * build one.
 */
package cn.valririo.www.mo;

import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkProduct;

import selling.SellingState;

import java.math.BigDecimal;

import app.common.AppSettings;

/**
 * 称重商品打印金额快照。
 */
public final class WeighingPrintPrice {
    private final BigDecimal baseUnitPrice;
    private final BigDecimal labelUnitPrice;
    private final BigDecimal labelQty;
    private final BigDecimal subtotal;
    private final String labelUnitName;

    private WeighingPrintPrice(BigDecimal baseUnitPrice, BigDecimal labelUnitPrice, BigDecimal labelQty, BigDecimal subtotal, String labelUnitName) {
        this.baseUnitPrice = baseUnitPrice;
        this.labelUnitPrice = labelUnitPrice;
        this.labelQty = labelQty;
        this.subtotal = subtotal;
        this.labelUnitName = labelUnitName;
    }

    /**
     * 创建称重打印金额快照。
     */
    public static WeighingPrintPrice create(Product product, BigDecimal baseUnitPrice) {
        // Product and its SdkProduct are dereferenced without checks, so both must be non-null; a
        // null unit price becomes 0.
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal basePrice = baseUnitPrice == null ? BigDecimal.ZERO : baseUnitPrice;
        BigDecimal qty = product.getQty();
        String baseUnitName = sdkProduct.getBaseUnitName();
        BigDecimal labelUnitPrice = basePrice;
        // Non-weighed items keep the base price, quantity and unit. Weighed ones get a
        // unit-adjusted price, and when a label weight unit is configured (type above 0) they also
        // get a quantity and unit name converted to it.
        if (sdkProduct.isWeighting()) {
            labelUnitPrice = ScaleWeightUtil.scaleByUnit(baseUnitName, basePrice);
            if (AppSettings.labelWeightUnitType > 0) {
                qty = ScaleWeightUtil.convertBetweenUnits(baseUnitName, AppSettings.labelWeightUnitName, qty);
                baseUnitName = AppSettings.labelWeightUnitName;
            }
        }
        // A manually modified total wins over price × quantity, and either one is then rounded by
        // SellingState.scaleAmount.
        BigDecimal subtotal = product.getModifiedTotalAmount() == null ? labelUnitPrice.multiply(qty) : product.getModifiedTotalAmount();
        return new WeighingPrintPrice(basePrice, labelUnitPrice, qty, SellingState.scaleAmount(AppSettings.amountScale, subtotal), baseUnitName);
    }

    public BigDecimal getBaseUnitPrice() {
        return baseUnitPrice;
    }

    public BigDecimal getLabelQty() {
        return labelQty;
    }

    public String getLabelUnitName() {
        return labelUnitName;
    }

    public BigDecimal getLabelUnitPrice() {
        return labelUnitPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }
}
