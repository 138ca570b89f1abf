/*
 * Holds the inputs a calculation needs beside the basket as plain mutable properties. Each getter
 * returns the stored reference and each setter replaces it, with no checks and no copying. List
 * fields start as empty ArrayLists, so callers can add to them straight through the getters.
 * Scalar references such as the customer discount, rounding money, rates, point rule and expected
 * matching rule start as null and must be set before code that reads them. The object keeps no
 * derived state, so the order of setter calls does not matter.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.domain.CustomerPointRule;
import cn.garravan.valririo.checkout.domain.PassProduct;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a calculation needs besides the basket: store, time, customer, pay methods, rounding, coupons, cards, pass cards and the whole-order discount.
 */
public class DiscountContext implements java.io.Serializable {
    /**
     * Boxed, so it stays null until set; DiscountSwitch keys its switches by the same Integer kind
     * of id and answers false for null.
     */
    private Integer userId;
    /**
     * Defaults to the moment the context was constructed, not when a calculation runs, so a
     * context built early keeps that older instant unless reset. Date is mutable and the getter
     * hands out this same instance, so changing it changes the context.
     */
    private Date calculateDate = new Date();
    /**
     * Primitive, so an unset customer reads as 0 rather than null; the category uid below is boxed
     * and can be null.
     */
    private long customerUid;
    private Long customerCategoryUid;
    /**
     * Null until set; nothing here defaults it to zero or to no discount.
     */
    private BigDecimal customerDiscount;
    private BigDecimal customerPoint;
    private boolean forEShop;
    private List<Paymethod> paymethods = new ArrayList<Paymethod>();
    /**
     * Defaults to NONE, whose round returns the amount unchanged, so getRoundingMoney gives zero
     * for any non-null amount (12.34 minus 12.34).
     */
    private RoundingType roundingType = RoundingType.NONE;
    private BigDecimal roundingMoney;
    /**
     * False by default, like the other boolean flags here.
     */
    private boolean shareRounding;
    private BigDecimal entireDiscount;
    private BigDecimal entireDiscountMoney;
    /**
     * The collection fields start empty rather than null, but each setter stores the caller's list
     * itself, so later changes to that list show up here, and setting null makes the getter return
     * null.
     */
    private List<Coupon> coupons = new ArrayList<Coupon>();
    private List<ShoppingCard> shoppingCards = new ArrayList<ShoppingCard>();
    private List<CustomerPrivilegeCard> customerPrivilegeCards = new ArrayList<CustomerPrivilegeCard>();
    private List<PassProduct> passProducts = new ArrayList<PassProduct>();
    private List<ThirdDiscount> thirdDiscounts = new ArrayList<ThirdDiscount>();
    /**
     * Null by default, unlike the list fields, so readers must check it before calling isExpected
     * or getItems.
     */
    private ExpectedMatchingRule expectedMatchingRule;
    /**
     * Both rates are null until set.
     */
    private BigDecimal serviceFeeRate;
    private BigDecimal serviceTaxRate;
    private boolean usePoint;
    /**
     * Null until set, even when usePoint is turned on.
     */
    private BigDecimal pointExchangeMoneyRate;
    private boolean returnMode;
    private CustomerPointRule customerPointRule;
    /**
     * Holds Integer codes of the same type as Paymethod.getCode(); List.contains compares Integers
     * with equals, so a lookup matches by value, even for codes outside the small-integer cache.
     */
    private List<Integer> noPointPaymethodCodes = new ArrayList<Integer>();

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public boolean isForEShop() {
        return forEShop;
    }

    public void setForEShop(boolean forEShop) {
        this.forEShop = forEShop;
    }

    public List<Paymethod> getPaymethods() {
        return paymethods;
    }

    /**
     * Replaces the whole list by reference, dropping anything added earlier through getPaymethods.
     */
    public void setPaymethods(List<Paymethod> paymethods) {
        this.paymethods = paymethods;
    }

    public RoundingType getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(RoundingType roundingType) {
        this.roundingType = roundingType;
    }

    public BigDecimal getRoundingMoney() {
        return roundingMoney;
    }

    public void setRoundingMoney(BigDecimal roundingMoney) {
        this.roundingMoney = roundingMoney;
    }

    public boolean isShareRounding() {
        return shareRounding;
    }

    public void setShareRounding(boolean shareRounding) {
        this.shareRounding = shareRounding;
    }

    public BigDecimal getEntireDiscount() {
        return entireDiscount;
    }

    public void setEntireDiscount(BigDecimal entireDiscount) {
        this.entireDiscount = entireDiscount;
    }

    public BigDecimal getEntireDiscountMoney() {
        return entireDiscountMoney;
    }

    public void setEntireDiscountMoney(BigDecimal entireDiscountMoney) {
        this.entireDiscountMoney = entireDiscountMoney;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public List<ShoppingCard> getShoppingCards() {
        return shoppingCards;
    }

    public void setShoppingCards(List<ShoppingCard> shoppingCards) {
        this.shoppingCards = shoppingCards;
    }

    public List<CustomerPrivilegeCard> getCustomerPrivilegeCards() {
        return customerPrivilegeCards;
    }

    public void setCustomerPrivilegeCards(List<CustomerPrivilegeCard> customerPrivilegeCards) {
        this.customerPrivilegeCards = customerPrivilegeCards;
    }

    public List<PassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<PassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<ThirdDiscount> getThirdDiscounts() {
        return thirdDiscounts;
    }

    public void setThirdDiscounts(List<ThirdDiscount> thirdDiscounts) {
        this.thirdDiscounts = thirdDiscounts;
    }

    public ExpectedMatchingRule getExpectedMatchingRule() {
        return expectedMatchingRule;
    }

    public void setExpectedMatchingRule(ExpectedMatchingRule expectedMatchingRule) {
        this.expectedMatchingRule = expectedMatchingRule;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public BigDecimal getServiceTaxRate() {
        return serviceTaxRate;
    }

    public void setServiceTaxRate(BigDecimal serviceTaxRate) {
        this.serviceTaxRate = serviceTaxRate;
    }

    public boolean isUsePoint() {
        return usePoint;
    }

    public void setUsePoint(boolean usePoint) {
        this.usePoint = usePoint;
    }

    public BigDecimal getPointExchangeMoneyRate() {
        return pointExchangeMoneyRate;
    }

    public void setPointExchangeMoneyRate(BigDecimal pointExchangeMoneyRate) {
        this.pointExchangeMoneyRate = pointExchangeMoneyRate;
    }

    public boolean isReturnMode() {
        return returnMode;
    }

    public void setReturnMode(boolean returnMode) {
        this.returnMode = returnMode;
    }

    public CustomerPointRule getCustomerPointRule() {
        return customerPointRule;
    }

    public void setCustomerPointRule(CustomerPointRule customerPointRule) {
        this.customerPointRule = customerPointRule;
    }

    public List<Integer> getNoPointPaymethodCodes() {
        return noPointPaymethodCodes;
    }

    public void setNoPointPaymethodCodes(List<Integer> noPointPaymethodCodes) {
        this.noPointPaymethodCodes = noPointPaymethodCodes;
    }
}
