/*
 * Holds one top-up rule: how much must be charged, what is given back as money, points, cards,
 * coupons or pass products, and where and when the rule applies. Most members are plain fields
 * with getters and setters. calculate turns the stored rates into absolute amounts for a given
 * charge amount. It first fills the rates from the rule's gift item rows in the database when the
 * rule itself has no rates and its gift type is 4. calculate overwrites requireAmount, giftAmount
 * and giftPoint, so those three hold the results of the last call rather than configured values.
 */
package cn.valririo.www.mo;

import app.db.ChargeRuleGiftItemDbHelper;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.valririo.www.util.MoneyUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 〈充值规则 〉
 */
public class ChargeRule implements Serializable {

    private static final long serialVersionUID = 666055052114004921L;
    /**
     * Also the chargeRuleUid key that calculate uses to look up this rule's gift items.
     */
    private long uid;

    //名称
    private String ruleName;

    //需要充值金额
    private BigDecimal requireAmount;

    //需要充值金额，比例
    private BigDecimal requireAmountRate;

    private String chargeShoppingCardRuleName;

    private Long chargeShoppingCardRuleUid;

    //允许的支付方式
    private String paymethods;

    /**
     * The value 4 makes calculate load rates from the gift item rows when both rate fields are
     * zero.
     */
    private Integer giftType;

    //赠送金额
    private BigDecimal giftAmount;

    //赠送金额，比例
    private BigDecimal giftAmountRate;

    //赠送积分
    private BigDecimal giftPoint;

    //赠送积分，比例
    private BigDecimal giftPointRate;

    //奖励倍数
    private Integer rewardTimes;

    private long customerCategoryUid;

    //赠送的消费卡规则名
    private String giftShoppingCardRuleName;

    private Long giftShoppingCardRuleUid;

    //赠送的优惠劵活动UId
    private long giftCouponUid;

    //赠送的次卡编号
    private Long giftPassProductUid;

    //在Rshop中显示
    private Integer showInRShop;

    //在Eshop中显示
    private Integer showInEShop;

    private Integer ruleType;

    private Date expiredDate;

    private String cronExpression;

    private Integer enable;

    private Integer sortOrder;

    private Integer chargeType;

    /**
     * Derives the three amounts from amount and the rates, and amount must be non-null since
     * multiply is called on it. Rates written by the lookup stay in the fields, so after one call
     * finds a non-zero rate, later calls skip the database query.
     */
    public void calculate(BigDecimal amount) {
        // giftType is unboxed only when both rates compare equal to zero, so in that case it must
        // be set or the comparison throws.
        if (MoneyUtil.orZero(giftAmountRate).compareTo(BigDecimal.ZERO) == 0
                && MoneyUtil.orZero(giftPointRate).compareTo(BigDecimal.ZERO) == 0
                && giftType == 4) {
            // Rows are matched on this rule's uid, passed as a string parameter.
            List<SyncChargeRuleGiftItem> ruleGiftItems = ChargeRuleGiftItemDbHelper.getInstance().query("chargeRuleUid=?", new String[]{String.valueOf(uid)});
            // Each item with a non-null rate overwrites the field, so the last such row in query
            // order wins. Rows with a null rate leave the earlier value in place, and an empty
            // result leaves both rates at zero.
            for (SyncChargeRuleGiftItem item : ruleGiftItems) {
                if (item.getGiftAmountRate() != null) {
                    giftAmountRate = item.getGiftAmountRate();
                }
                if (item.getGiftPointRate() != null) {
                    giftPointRate = item.getGiftPointRate();
                }
            }
        }
        // Each amount is amount times (rate / MoneyUtil.RATE_BASE), with the quotient rounded
        // half-even to 5 decimal places before multiplying and each rate passed through
        // MoneyUtil.orZero first. For example, amount 200 with a rate whose quotient is 0.05 gives
        // 200 × 0.05000 = 10.00000.
        requireAmount = amount.multiply(MoneyUtil.orZero(requireAmountRate).divide(MoneyUtil.RATE_BASE, 5, BigDecimal.ROUND_HALF_EVEN));
        giftAmount = amount.multiply(MoneyUtil.orZero(giftAmountRate).divide(MoneyUtil.RATE_BASE, 5, BigDecimal.ROUND_HALF_EVEN));
        giftPoint = amount.multiply(MoneyUtil.orZero(giftPointRate).divide(MoneyUtil.RATE_BASE, 5, BigDecimal.ROUND_HALF_EVEN));
    }

    public String getChargeShoppingCardRuleName() {
        return chargeShoppingCardRuleName;
    }

    public Long getChargeShoppingCardRuleUid() {
        return chargeShoppingCardRuleUid;
    }

    /**
     * A null chargeType reads as 0, so callers get a non-null value in every case.
     */
    public Integer getChargeType() {
        if (chargeType == null || "None".equalsIgnoreCase(chargeType + "")) {
            return 0;
        }
        return chargeType;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public Integer getEnable() {
        return enable;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public BigDecimal getGiftAmountRate() {
        return giftAmountRate;
    }

    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public Long getGiftPassProductUid() {
        return giftPassProductUid;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public BigDecimal getGiftPointRate() {
        return giftPointRate;
    }

    public String getGiftShoppingCardRuleName() {
        return giftShoppingCardRuleName;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public String getPaymethods() {
        return paymethods;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public BigDecimal getRequireAmountRate() {
        return requireAmountRate;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public String getRuleName() {
        return ruleName;
    }

    public Integer getRuleType() {
        return ruleType;
    }

    public Integer getShowInEShop() {
        return showInEShop;
    }

    public Integer getShowInRShop() {
        return showInRShop;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public long getUid() {
        return uid;
    }

    public void setChargeShoppingCardRuleName(String chargeShoppingCardRuleName) {
        this.chargeShoppingCardRuleName = chargeShoppingCardRuleName;
    }

    public void setChargeShoppingCardRuleUid(Long chargeShoppingCardRuleUid) {
        this.chargeShoppingCardRuleUid = chargeShoppingCardRuleUid;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setGiftAmountRate(BigDecimal giftAmountRate) {
        this.giftAmountRate = giftAmountRate;
    }

    public void setGiftCouponUid(long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public void setGiftPassProductUid(Long giftPassProductUid) {
        this.giftPassProductUid = giftPassProductUid;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public void setGiftPointRate(BigDecimal giftPointRate) {
        this.giftPointRate = giftPointRate;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public void setRequireAmountRate(BigDecimal requireAmountRate) {
        this.requireAmountRate = requireAmountRate;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public void setShowInEShop(Integer showInEShop) {
        this.showInEShop = showInEShop;
    }

    public void setShowInRShop(Integer showInRShop) {
        this.showInRShop = showInRShop;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
