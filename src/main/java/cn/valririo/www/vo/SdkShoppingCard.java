/*
 * Read-only shopping card record: the uid, userId, shoppingCardRuleUid and shoppingCardRuleUserId,
 * an int enable flag, a BigDecimal balance, and start-use and expiry times. Both times are kept as
 * strings, so any ordering of them depends on their text format rather than on parsed dates.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkShoppingCard implements Serializable {
    private long shoppingCardRuleUserId;
    private String expireDateTime;
    private String startUseDateTime;
    private int enable;
    private BigDecimal balance;
    private long uid;
    private long shoppingCardRuleUid;
    private int userId;

    public long getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public int getEnable() {
        return enable;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public long getUid() {
        return uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public int getUserId() {
        return userId;
    }
}
