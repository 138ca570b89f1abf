/*
 * Holds a daily stocktaking limit rule received through sync, with its owner, operator and
 * creation time kept as plain fields.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.Entity;

public class SyncStocktakingFrequencyRule extends Entity {

    /**
     * The rule id is a long, while the user ids below are ints.
     */
    private long id;
    /**
     * 操作人ID
     */
    private int operateUserId;
    private int userId;
    /**
     * 每日可盘点次数
     */
    private int dailyLimit;
    /**
     * 创建时间
     */
    private String createDatetime;
    /**
     * 操作收银员Uid
     */
    private Long operateCashierUid;

    /**
     * Returns the creation time as the unparsed string it was stored with; nothing here parses or
     * checks its format.
     */
    public String getCreateDatetime() {
        return createDatetime;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public long getId() {
        return id;
    }

    /**
     * Boxed Long, so unlike the int ids this can be null when no cashier uid was set.
     */
    public Long getOperateCashierUid() {
        return operateCashierUid;
    }

    public int getOperateUserId() {
        return operateUserId;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOperateCashierUid(Long operateCashierUid) {
        this.operateCashierUid = operateCashierUid;
    }

    public void setOperateUserId(int operateUserId) {
        this.operateUserId = operateUserId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
