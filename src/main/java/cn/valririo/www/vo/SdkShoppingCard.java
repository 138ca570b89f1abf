package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkShoppingCard implements Serializable {
    private long shoppingCardRuleUserId;
    private String expireDateTime;
    private String startUseDateTime;
    private int enable;
    private BigDecimal balance;
    private BigDecimal realUseAmount;
    private long uid;
    private String shoppingCardRule;
    private BigDecimal useAmount;
    private long shoppingCardRuleUid;
    private String shoppingCardBasiss;
    private String selectionRule;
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

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getRealUseAmount() {
        return realUseAmount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getShoppingCardRule() {
        return shoppingCardRule;
    }

    public void setUseAmount(BigDecimal useAmount) {
        this.useAmount = useAmount;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public void setShoppingCardBasiss(String shoppingCardBasiss) {
        this.shoppingCardBasiss = shoppingCardBasiss;
    }

    public void setSelectionRule(String selectionRule) {
        this.selectionRule = selectionRule;
    }

    public int getUserId() {
        return userId;
    }
}
