package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCard implements Serializable {
    private BigDecimal balance;
    private String beginDateTime;
    private Boolean cardNumber;
    private int enable;
    private String endDateTime;
    private SdkPrepaidCardRule sdkPrepaidCardRule;
    private boolean select;
    private Integer status;
    private BigDecimal thisTimeUse;
    private long uid;

    public BigDecimal getBalance() {
        return balance;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public Boolean getCardNumber() {
        return cardNumber;
    }

    public int getEnable() {
        return enable;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }

    public boolean isSelect() {
        return select;
    }

    public Integer getStatus() {
        return status;
    }

    public BigDecimal getThisTimeUse() {
        return thisTimeUse;
    }

    public long getUid() {
        return uid;
    }
}
