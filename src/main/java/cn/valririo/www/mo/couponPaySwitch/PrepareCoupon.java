/*
 * Describes a coupon checked before use: code, type, name, order number, the most that may be
 * consumed, a pay method code, a quantity, three money amounts and the package products it covers.
 * Two constructors set only the code and the three counts, the long form narrowing into the int
 * form, and copy() rebuilds an instance field by field so the copy's product list can be changed
 * without touching the source's.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A third-party group-buying coupon checked before use (first API version): its code and type, how many may be used, what it is worth, and the package products it covers.
 */
public class PrepareCoupon implements Serializable {
    private String couponCode;
    /**
     * A primitive byte, so an unset type reads as 0 and only values from -128 to 127 fit.
     */
    private byte couponType;
    private String couponName;
    private String couponOrderNo;
    /**
     * Primitive ints: an instance from the no-argument constructor has maxConsume, payMethodCode
     * and quantity all 0 until set.
     */
    private int maxConsume;
    private int payMethodCode;
    private int quantity;
    private BigDecimal totalAmount;
    private BigDecimal actualBuyPrice;
    private BigDecimal originalPrice;
    private List<PrepareCouponProduct> packageProductList;

    public PrepareCoupon() {
    }

    public PrepareCoupon(String couponCode, int maxConsume, int payMethodCode, int quantity) {
        this.couponCode = couponCode;
        this.maxConsume = maxConsume;
        this.payMethodCode = payMethodCode;
        this.quantity = quantity;
    }

    /** The same, for counts given as long (as the suitability lookup returns them). */
    public PrepareCoupon(String couponCode, long maxConsume, int payMethodCode, long quantity) {
        // The (int) casts keep only the low 32 bits, so a count above Integer.MAX_VALUE changes
        // value; for example 4294967297L becomes 1 and 2147483648L becomes -2147483648.
        this(couponCode, (int) maxConsume, payMethodCode, (int) quantity);
    }

    /** A copy with its own package product list. */
    public PrepareCoupon copy() {
        // Starts from the four-argument constructor and then copies the remaining seven fields one
        // by one, so any new field needs a line here too or copies drop it.
        PrepareCoupon copy = new PrepareCoupon(couponCode, maxConsume, payMethodCode, quantity);
        copy.couponType = couponType;
        copy.couponName = couponName;
        copy.couponOrderNo = couponOrderNo;
        copy.totalAmount = totalAmount;
        copy.actualBuyPrice = actualBuyPrice;
        copy.originalPrice = originalPrice;
        // A new ArrayList holding the same PrepareCouponProduct objects: adding or removing
        // entries on the copy leaves the source list alone, but changing a product inside changes
        // it for both; a null list stays null.
        copy.packageProductList = packageProductList == null ? null : new ArrayList<>(packageProductList);
        return copy;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public byte getCouponType() {
        return couponType;
    }

    public void setCouponType(byte couponType) {
        this.couponType = couponType;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponOrderNo() {
        return couponOrderNo;
    }

    public void setCouponOrderNo(String couponOrderNo) {
        this.couponOrderNo = couponOrderNo;
    }

    public int getMaxConsume() {
        return maxConsume;
    }

    public void setMaxConsume(int maxConsume) {
        this.maxConsume = maxConsume;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getActualBuyPrice() {
        return actualBuyPrice;
    }

    public void setActualBuyPrice(BigDecimal actualBuyPrice) {
        this.actualBuyPrice = actualBuyPrice;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public List<PrepareCouponProduct> getPackageProductList() {
        return packageProductList;
    }

    public void setPackageProductList(List<PrepareCouponProduct> packageProductList) {
        this.packageProductList = packageProductList;
    }
}
