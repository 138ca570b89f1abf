/*
 * Holds one combo offer's name, price, external SKU code and member product uids. It also inherits
 * the rule, the coupon flag and the customer pass product from PromotionRuleConfiguration.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A combo (package) group: a fixed price for a set of products.
 */
public class PromotionComboGroup extends PromotionRuleConfiguration implements java.io.Serializable {
    private long uid;
    private String comboName;
    private BigDecimal comboPrice;
    private String thirdPartySkuCode;
    /**
     * Starts as an empty list and is null only if setProductUids is given null. The getter returns
     * this same list, so callers that add to it change the group, and nothing stops a uid from
     * appearing twice.
     */
    private List<Long> productUids = new ArrayList<Long>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

    public List<Long> getProductUids() {
        return productUids;
    }

    public void setProductUids(List<Long> productUids) {
        this.productUids = productUids;
    }
}
