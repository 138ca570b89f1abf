/*
 * A serializable bean that holds one store's point settings: flags and amounts for earning points
 * and for paying with them. It only stores values through its getters and setters and computes
 * nothing, so whoever reads it decides how consumeAmount, getPoint and the exchange amounts
 * combine.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;

/**
 * The store's customer point rule: how points are earned and whether they pay for goods.
 */
public class CustomerPointRule implements java.io.Serializable {
    private long uid;
    private int userId;
    /**
     * enablePointExchange and pointExchangeType are primitive ints, so a rule whose values were
     * never set reads them as 0 rather than null.
     */
    private int enablePointExchange;
    private int pointExchangeType;
    /**
     * The BigDecimal amounts start as null, not zero, so callers that do arithmetic on them must
     * set or check them first.
     */
    private BigDecimal consumeAmount;
    private BigDecimal getPoint;
    private BigDecimal pointExchangeAmount;
    private BigDecimal exchangeMoney;
    /**
     * Unlike the int flags, shortfallExchangeable is an Integer and can be null, so unboxing it
     * without a check throws NullPointerException.
     */
    private Integer shortfallExchangeable;
    private BigDecimal pointExchangeOneProduct;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getEnablePointExchange() {
        return enablePointExchange;
    }

    public void setEnablePointExchange(int enablePointExchange) {
        this.enablePointExchange = enablePointExchange;
    }

    public int getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(BigDecimal consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    /**
     * The doubled "get" follows JavaBeans naming for the field getPoint, so bean-based mappers see
     * this as the property getPoint.
     */
    public BigDecimal getGetPoint() {
        return getPoint;
    }

    public void setGetPoint(BigDecimal getPoint) {
        this.getPoint = getPoint;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getExchangeMoney() {
        return exchangeMoney;
    }

    public void setExchangeMoney(BigDecimal exchangeMoney) {
        this.exchangeMoney = exchangeMoney;
    }

    /** The points a customer needs at least before any product can be exchanged. */
    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public Integer getShortfallExchangeable() {
        return shortfallExchangeable;
    }

    public void setShortfallExchangeable(Integer shortfallExchangeable) {
        this.shortfallExchangeable = shortfallExchangeable;
    }
}
