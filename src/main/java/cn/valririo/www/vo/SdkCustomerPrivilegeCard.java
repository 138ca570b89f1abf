/*
 * Read-only holder for one customer privilege card: its uid, the uid of its card rule, the start
 * and end of its availability period kept as strings, and an original and a buy price as
 * BigDecimal. It offers getters only and sets none of its fields itself.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerPrivilegeCard implements Serializable {
    private long uid;
    private long cardRuleUid;
    private String avaliableStartTime;
    private String avaliableEndTime;
    private BigDecimal originalPrice;
    private BigDecimal buyPrice;

    public long getUid() {
        return uid;
    }

    public long getCardRuleUid() {
        return cardRuleUid;
    }

    public String getAvaliableStartTime() {
        return avaliableStartTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }
}
