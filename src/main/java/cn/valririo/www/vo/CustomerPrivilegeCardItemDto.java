/*
 * Carries one item of a customer's privilege card. It holds the ids and uids that tie it to the
 * card, a target rule and a card rule item, an availability window kept as start and end strings,
 * and use counts. It has getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerPrivilegeCardItemDto implements Serializable {
    private long id;
    private long uid;
    private long cardUid;
    private long targetRuleUid;
    private int type;
    private String avaliableStartTime;
    private String avaliableEndTime;
    private int avaliableTimes;
    private long cardRuleItemId;
    /**
     * usageLimitTimes is a BigDecimal and usageLimitType is a boxed Integer, so both can be null,
     * while the int fields read 0 when unset.
     */
    private BigDecimal usageLimitTimes;
    private Integer usageLimitType;
    private int alreadyUseTimes;
    private int alreadyUseTicketNum;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public long getCardUid() {
        return cardUid;
    }

    public long getTargetRuleUid() {
        return targetRuleUid;
    }

    public int getType() {
        return type;
    }

    public String getAvaliableStartTime() {
        return avaliableStartTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public int getAvaliableTimes() {
        return avaliableTimes;
    }

    public long getCardRuleItemId() {
        return cardRuleItemId;
    }

    public BigDecimal getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public int getAlreadyUseTimes() {
        return alreadyUseTimes;
    }

    public int getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }
}
