/*
 * Read-only description of a promotion combo group. It holds a name, uid, default image path,
 * comboPrice, comboPriceMax, third-party SKU code and its promotion rule.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionComboGroup implements Serializable {
    private SdkPromotionRule sdkPromotionRule;
    private String defaultImagePath;
    private BigDecimal comboPrice;
    private BigDecimal comboPriceMax;
    private String comboName;
    private long uid;
    private String thirdPartySkuCode;

    /** The rule uid a group read from the table promotionComboGroup carries (its rule is not stored with it). */
    private long promotionRuleUid;

    public SdkPromotionRule getSdkPromotionRule() {
        // When only the rule uid is known, a rule holding just that uid is created and cached in
        // the field, so later calls return the same object. With no rule and a uid of 0, the
        // result is null.
        if (sdkPromotionRule == null && promotionRuleUid != 0) {
            sdkPromotionRule = new SdkPromotionRule(promotionRuleUid);
        }
        return sdkPromotionRule;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public BigDecimal getComboPriceMax() {
        return comboPriceMax;
    }

    public String getComboName() {
        return comboName;
    }

    public long getUid() {
        return uid;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }
}
